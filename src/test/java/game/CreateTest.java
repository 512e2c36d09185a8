/*
 * Goes from the main menu in language 2 through character creation and name entry, key press by
 * key press. It checks the aspect values, the cursor position and the name as typed, then confirms
 * and waits for the game to load with nothing thrown.
 */
package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CreateTest {
	@Test
	public void playWithNoNameCreatesTheCharacterThenTakesItsName() {
		GameScreen gs = Midlet.toMainMenu(2);
		Midlet.press(Midlet.OK);
		assertEquals(GameScreen.M_CREATE_PERSO, gs._menuState);

		// gender has 2 values, beard 4: right and OK go up and wrap to 0, left wraps down to the last one
		Midlet.press(Midlet.RIGHT);
		assertEquals(1, gs._player._aspects[PJ.GENDER]);
		Midlet.press(Midlet.OK);
		assertEquals(0, gs._player._aspects[PJ.GENDER]);
		// Two UPs bring the cursor to BEARD, and LEFT from 0 wraps the beard down to its last
		// value, 3.
		Midlet.press(Midlet.UP, Midlet.UP, Midlet.LEFT);
		assertEquals(PJ.BEARD, gs._curs);
		assertEquals(3, gs._player._aspects[PJ.BEARD]);
		Midlet.press(Midlet.UP, Midlet.RIGHT, Midlet.RIGHT, Midlet.RIGHT, Midlet.RIGHT);
		// Checks that only the aspects changed by the presses above moved, with all others still
		// at 0.
		assertArrayEquals(new byte[] { 0, 0, 0, 1, 3, 0, 0, 0 }, gs._player._aspects);

		Midlet.press(Midlet.SOFT1);
		assertEquals(GameScreen.M_CHOOSE_NAME, gs._menuState);
		// The name is still empty here, so the left soft key must not leave the name screen.
		Midlet.press(Midlet.SOFT1);
		assertEquals("the left soft key does nothing on an empty name", GameScreen.M_CHOOSE_NAME, gs._menuState);
		// OK types the letter under the cursor; these moves give "Abi".
		Midlet.press(Midlet.OK, Midlet.RIGHT, Midlet.OK, Midlet.DOWN, Midlet.OK);
		assertEquals("Abi", gs._name);
		Midlet.press(Midlet.DOWN, Midlet.DOWN, Midlet.RIGHT, Midlet.RIGHT, Midlet.RIGHT, Midlet.RIGHT, Midlet.OK);
		// Cursor 26 is the '=' key, and OK on it removes the last letter.
		assertEquals(26, gs._curs);
		assertEquals("'=' deletes", "Ab", gs._name);
		Midlet.press(Midlet.UP, Midlet.UP);
		// Nine OKs are pressed, but "Ab" plus 8 letters already makes 10, so the last press adds
		// nothing.
		for (int i = 0; i < 9; i++)
			Midlet.press(Midlet.OK);
		assertEquals("at most 10 letters", "Abmmmmmmmm", gs._name);

		Midlet.press(Midlet.DOWN, Midlet.DOWN, Midlet.RIGHT, Midlet.OK);
		// Either state is accepted, since loading may already be over when the check runs.
		Midlet.waitFor("loading", () -> gs._mainState == GameScreen.S_LOAD_GAME || gs._mainState == GameScreen.S_GAME);
		Midlet.noneThrown();
	}
}
