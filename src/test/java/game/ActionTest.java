/*
 * Plays each timed action of one shared game (set up by OnTheIsland) and checks its timing and its
 * effects. tryAt walks to each spot in ACTIONS, sets the clock and presses OK. The first test then
 * waits for the result screen and measures the minutes that passed against
 * GameScreen.ACTION_TIMES. It also checks that confirming the result applies the EVOLUTIONS row to
 * the gauges and the money. Numbers, an Image2 subclass, records which frames of the numbers sheet
 * the result screen draws. Refusals show up as the action staying MENU, with _tooLate choosing the
 * text that is printed.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.lcdui.Graphics;

import org.junit.Test;

/** The timed actions, each at its spot, and their hours. */
public class ActionTest extends OnTheIsland {

	// place, spot, time of day, action
	static final int[][] ACTIONS = {
		{ 0, 9, 32, 1200, GameScreen.REST },
		{ 1, 4, 5, 2301, GameScreen.SLEEP }, { 1, 6, 4, 1200, GameScreen.CLEAN }, { 1, 2, 4, 1200, GameScreen.TV },
		{ 2, 5, 2, 1000, GameScreen.COMPUTER },
		{ 3, 4, 5, 1230, GameScreen.EAT }, { 3, 6, 2, 1500, GameScreen.DRINK },
		{ 4, 5, 3, 2300, GameScreen.DANCE }, { 4, 7, 6, 2300, GameScreen.SIT },
		{ 5, 5, 3, 1400, GameScreen.MASSAGE }, { 5, 3, 5, 1400, GameScreen.JACUZZI },
		{ 5, 3, 3, 1400, GameScreen.SAUNA }, { 5, 5, 6, 1400, GameScreen.MUSCU } };

	@Test
	public void eachActionRunsItsTimeThenTheResultAppliesItsChanges() {
		for (int[] spot : ACTIONS) {
			int action = spot[4];
			tryAt(spot, spot[3]);
			assertEquals(action, gs._action);
			Midlet.waitFor("the result of " + action, () -> gs._gameState == GameScreen.G_RESULT);
			int end = Midlet.minutes(gs._time), date = gs._date;
			// Both times are hhmm, so they go through minutes(). The result screen's clock can
			// read past 2400: a sleep from 2301 that ends at 3201 gives end 1921. 1921 - 1381 -
			// 540 = 0 minutes over, if the sleep lasts 900 (540 minutes).
			int passed = end - Midlet.minutes(spot[3]) - Midlet.minutes(GameScreen.ACTION_TIMES[action - 2]);
			assertTrue("action " + action + " took " + passed + " minutes too many", passed >= 0 && passed < 20);
			// Waits until text 85 is printed on the result screen.
			Midlet.shows(85);

			// Snapshot taken before OK because the changes are expected to land only when the
			// result is confirmed.
			byte[] gauges = player._jauges.clone();
			int money = player._money;
			Midlet.press(Midlet.OK);
			assertEquals(GameScreen.G_MAIN, gs._gameState);
			assertEquals(GameScreen.MENU, gs._action);
			// The delta of 3 minutes allows for the clock ticking between the press and the read.
			// With end 1921, 1921 % 1440 = 481, which is 08:01, and the date moves on by 1921 /
			// 1440 = 1.
			assertEquals("the clock goes on from the action's end (a sleep from 23:01 to 08:01)", end % 1440, Midlet.minutes(gs._time), 3);
			assertEquals(date + end / 1440, gs._date);
			// Each action has a row of five EVOLUTIONS values, counted from action 1: four gauge
			// changes, then a money change. Action 3, for example, reads entries 10 to 14.
			for (int i = 0; i < 4; i++)
				assertEquals(gauges[i] + GameScreen.EVOLUTIONS[5 * (action - 1) + i], player._jauges[i]);
			assertEquals(money + GameScreen.EVOLUTIONS[5 * (action - 1) + 4], player._money);
		}
	}

	/** The numbers sheet, noting the frames drawn. */
	static class Numbers extends Image2 {
		/**
		 * The game thread adds frames while the test thread reads them, hence a list that allows
		 * concurrent access.
		 */
		final List<Integer> frames = new CopyOnWriteArrayList<>();

		Numbers() {
			super("/gfx/numbers.png", 6, 4);
		}

		void drawFrame(Graphics g, int x, int y, int frame, int a) {
			frames.add(frame);
			super.drawFrame(g, x, y, frame, a);
		}
	}

	@Test
	public void aLossOnTheResultScreenDrawsItsDigits() {
		Numbers numbers = new Numbers();
		// Swapping the image in means every digit the game draws goes through Numbers.drawFrame.
		gs._img[GameScreen.NUMBERS] = numbers;
		// ACTIONS[3] is the television spot, tried at 12:00.
		tryAt(ACTIONS[3], 1200);
		// At least 15 frames must have been drawn, so the first rows of digits are recorded before
		// the sublists are read.
		Midlet.waitFor("the result", () -> gs._gameState == GameScreen.G_RESULT && numbers.frames.size() >= 15);
		assertEquals("television: beauty -2 is a minus, 0 and 2", Arrays.asList(11, 0, 2), numbers.frames.subList(0, 3));
		// Frames 6 to 8 hold the humour row.
		assertEquals("humour +3", Arrays.asList(22, 12, 15), numbers.frames.subList(6, 9));
		Midlet.press(Midlet.OK);
	}

	/**
	 * The refusal text index is 81 plus the _tooLate value.
	 */
	static void refused(int[] spot, int time, int tooLate) {
		tryAt(spot, time);
		assertEquals(GameScreen.MENU, gs._action);
		assertEquals(tooLate, gs._tooLate);
		Midlet.shows(81 + tooLate);
	}

	@Test
	public void actionsOutsideTheirHoursAreRefusedWithTheirMessage() {
		// 00:30 is accepted for resting. The result is confirmed so the following tries start from
		// the main game state.
		tryAt(ACTIONS[0], 30);
		assertEquals("resting runs past midnight", GameScreen.REST, gs._action);
		Midlet.waitFor("the result", () -> gs._gameState == GameScreen.G_RESULT);
		Midlet.press(Midlet.OK);

		// Each try pairs an action and an hour outside its time with the _tooLate value it must
		// give: eating at 08:00, sleeping at 12:00, the computer at 18:00, drinking at 16:00.
		refused(ACTIONS[3], 800, 1);
		refused(ACTIONS[1], 1200, 3);
		refused(ACTIONS[4], 1800, 2);
		refused(ACTIONS[5], 1600, 1);
	}
}
