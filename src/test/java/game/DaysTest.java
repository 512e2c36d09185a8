/*
 * Runs its tests in name order on one shared game, each building on where the previous left the
 * player. Setting the clock to 04:00 must send the player to sleep in the bungalow. Each
 * competition must run on its date at its spot, with a gauge deciding the winner. Day 15 at 10:00
 * must bring the end screen and a return to the main menu with the name cleared.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** What the days bring: tiredness at night, the competitions, the end of the holidays. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DaysTest extends OnTheIsland {

	static void sentToSleep() {
		// 400 is 04:00 in hhmm; the game should react with texts 101 and 102 and move the player
		// to the bungalow.
		gs._time = 400;
		Midlet.shows(101, 102);
		Midlet.waitFor("the bungalow", () -> gs._place == GameScreen.BUNGALOW && gs._action == GameScreen.SLEEP);
		// The night gets 20 seconds instead of the default 15.
		Midlet.waitFor("the night", 20000, () -> gs._gameState == GameScreen.G_RESULT);
		byte health = player._jauges[PJ.JAUGE_HEALTH];
		Midlet.press(Midlet.OK);
		// A night's sleep gives 8 health, and the clock ends at 13:00 or later.
		assertEquals(health + 8, player._jauges[PJ.JAUGE_HEALTH]);
		assertTrue(gs._time >= 1300);
	}

	static void walksUp() {
		// Holding UP until the player has moved more than 8 pixels shows that control has come
		// back after the sleep.
		Midlet.frames(2);
		int y = player._posY;
		Midlet.hold(Midlet.UP);
		Midlet.waitFor("a walk in the bungalow", () -> player._posY < y - 8);
		Midlet.release(Midlet.UP);
	}

	@Test
	public void a_tiredAtNightThePlayerIsSentToBedInTheBungalow() {
		sentToSleep();
		walksUp();
		// Done a second time to check that a second night works the same way.
		sentToSleep();
		walksUp();
		Midlet.leave();
		// posX / 32 turns pixels into the tile column.
		assertEquals("out at the bungalow's door", 14, player._posX / 32);
	}

	static void compete(int competition, String won) {
		Midlet.waitFor("the competition", () -> gs._gameState == GameScreen.G_COMPETE);
		assertEquals(competition, gs._compete);
		// Each competition has its own pair of texts, 210 + 2c and 211 + 2c. For volley as 0, that
		// is 210 and 211.
		Midlet.shows(210 + 2 * competition, 211 + 2 * competition);
		Midlet.waitFor("the winner", () -> gs._cptCompete > 75);
		// Once _cptCompete passes 75, text 227 appears with 230 for a win or 228 for a loss; only
		// whether won is null matters.
		Midlet.shows(227, won == null ? 228 : 230);
		Midlet.press(Midlet.OK);
		assertEquals(GameScreen.G_MAIN, gs._gameState);
		assertEquals(1, gs._done[competition]);
	}

	@Test
	public void b_competitionsOnTheirDayAreWonByTheGaugeTheyCheck() {
		gs._date = 4;
		gs._time = 1500;
		// Date 4 at 15:00 with health 40 at tile (8, 27) must start volley and win it.
		player._jauges[PJ.JAUGE_HEALTH] = 40;
		Midlet.standOn(8, 27);
		compete(GameScreen.C_VOLLEY, "won");
		assertEquals(1, gs._competitions);

		gs._date = 11;
		gs._time = 1000;
		player._jauges[PJ.JAUGE_HEALTH] = 79;
		Midlet.standOn(27, 10);
		// Health 79 loses swimming: competitor 9 wins and _competitions stays at 1.
		compete(GameScreen.C_NATATION, null);
		assertEquals(9, gs._winner);
		assertEquals(1, gs._competitions);

		player._jauges[PJ.JAUGE_HUMOR] = 50;
		gs._time = 2100;
		// The comic contest runs in place BOITE at 22:30. A humour of 50 wins it, and the win
		// counts in _elections, not in _competitions.
		Midlet.enter(GameScreen.BOITE, 2230);
		compete(GameScreen.C_COMIQUE, "won");
		assertEquals(1, gs._elections);
		Midlet.leave();
	}

	@Test
	public void c_day15At10TheEndScreenCountsThenBackToTheMenu() {
		gs._conquests = 2;
		gs._date = 15;
		// At 09:59 the next minute is 10:00 on day 15, which must bring the end screen.
		gs._time = 959;
		Midlet.waitFor("the end", () -> gs._gameState == GameScreen.G_END);
		Midlet.shows(202, 203, 204, 205, 208);
		Midlet.press(Midlet.OK);
		Midlet.waitFor("the main menu", () -> gs._mainState == GameScreen.S_MENU && gs._menuState == GameScreen.M_MAIN);
		// The name is cleared, so Play starts character creation instead of loading.
		assertEquals("", gs._name);
		Midlet.press(Midlet.OK);
		assertEquals("a new game starts with a new character", GameScreen.M_CREATE_PERSO, gs._menuState);
	}
}
