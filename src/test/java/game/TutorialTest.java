/*
 * A new game starts with the boat about 40 tiles down and runs the tutorial once the boat is in.
 * Each step is forced by moving _tutoTime back rather than waiting. A four-second pause must not
 * advance the tour. At the end, control passes to the island with the player at 720,1200 on date
 * 1.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TutorialTest {
	@Test
	public void aNewGameLoadsPlaysTheTutorialAndHandsOverToTheIsland() throws InterruptedException {
		GameScreen gs = Midlet.newGame();
		assertEquals("the boat starts at sea", 40 * GameScreen.TILE_SIZE, gs._boatY, 100);
		Midlet.waitFor("the boat in", () -> gs._boatY <= 1165);
		Midlet.shows(113, 114, 115, 116);
		gs._tutoTime -= 3000;
		Midlet.shows(117, 118, 119, 120);
		gs._tutoTime -= 3000;
		Midlet.shows(34, 121, 122, 123);
		// paused for 4 s, the tour goes on from the moment it was paused
		long before = System.currentTimeMillis(), at = before - gs._tutoTime;
		Midlet.press(Midlet.SOFT1);
		assertEquals(GameScreen.G_PAUSE, gs._gameState);
		long pressing = System.currentTimeMillis() - before;
		Thread.sleep(4000);
		before = System.currentTimeMillis();
		Midlet.press(Midlet.OK);
		assertEquals(GameScreen.G_TUTORIAL, gs._gameState);
		long now = System.currentTimeMillis();
		assertEquals("the tutorial resumes where it was paused", at, now - gs._tutoTime, pressing + now - before + 20);
		for (int place = 1; place < 6; place++) {
			gs._tutoTime -= 4000;
			Midlet.shows(34 + place);
		}
		Midlet.shows(133, 134, 135);
		gs._tutoTime -= 4000;
		Midlet.shows(136, 141);
		gs._tutoTime -= 4000;
		Midlet.shows(142, 146);
		gs._tutoTime -= 4000;
		Midlet.shows(147, 149);
		gs._tutoTime -= 3000;
		Midlet.shows(150, 151);
		gs._tutoTime -= 3000;
		Midlet.waitFor("the island", () -> gs._gameState == GameScreen.G_MAIN);
		assertEquals(720, gs._player._posX);
		assertEquals(1200, gs._player._posY);
		assertEquals(1, gs._date);
		assertTrue(gs._time >= 1000);
		Midlet.noneThrown();
	}
}
