/*
 * Opens the pause menu of one shared game, in name order, then checks what survives leaving.
 * Resume, the music switch and Continue after quitting to the menu must keep the day, clock,
 * gauges and money. Then distinctive values are set, the game is exited with yes, and the MIDlet
 * is restarted through the emulator. The new GameScreen must read all those values back and go
 * straight to the sound question with the saved language.
 */
package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;

/** The pause menu, Continue, and the records kept between two starts. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PauseTest extends OnTheIsland {

	@Test
	public void a_thePauseMenuResumesSwitchesMusicAndContinueGoesOnWithTheSameDay() {
		Midlet.press(Midlet.SOFT1);
		assertEquals(GameScreen.G_PAUSE, gs._gameState);
		// The pause menu prints texts 22, 7, 9 and 23.
		Midlet.shows(22, 7, 9, 23);
		Midlet.press(Midlet.OK);
		assertEquals(GameScreen.G_MAIN, gs._gameState);

		// The second pause entry switches the music off, showing text 10; OK again switches it
		// back on.
		Midlet.press(Midlet.SOFT1, Midlet.DOWN, Midlet.OK);
		assertEquals(GameScreen.MUSIC_OFF, gs._isMusic);
		Midlet.shows(10);
		Midlet.press(Midlet.OK);
		assertEquals(GameScreen.MUSIC_ON, gs._isMusic);

		// Changed just before quitting, so Continue can only show them if they were kept.
		gs._date = 3;
		gs._time = 1530;
		player._jauges[PJ.JAUGE_HUMOR] = 33;
		player._money = 123;
		Midlet.press(Midlet.DOWN, Midlet.OK);
		Midlet.waitFor("the main menu", () -> gs._mainState == GameScreen.S_MENU && gs._menuState == GameScreen.M_MAIN);
		// With a game in progress, Play opens M_RESTART, the continue question, instead of
		// creating a character.
		Midlet.press(Midlet.OK);
		assertEquals(GameScreen.M_RESTART, gs._menuState);
		Midlet.shows(28, 29);
		Midlet.press(Midlet.OK);
		Midlet.waitFor("the game", 30000, () -> gs._mainState == GameScreen.S_GAME && gs._gameState == GameScreen.G_MAIN);
		assertEquals(3, gs._date);
		// The delta of 10 minutes allows for the clock running while the game reloads.
		assertEquals(1530, gs._time, 10);
		assertEquals(33, player._jauges[PJ.JAUGE_HUMOR]);
		assertEquals(123, player._money);
	}

	@Test
	public void b_whatIsSavedOnExitIsReadBackOnTheNextStart() {
		// Every saved field gets a value unlike its start value, so each assertion after the
		// restart proves a read-back.
		player._aspects = new byte[] { 1, 1, 2, 0, 3, 1, 0, 0 };
		player._jauges = new byte[] { 10, 20, 30, 40 };
		player._ball = 1;
		player._tshirt = 1;
		player._gift = 2;
		player._dressed = 1;
		gs._name = "Abc";
		gs._aff = new byte[] { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 80 };
		gs._conquests = 1;
		gs._elections = 2;
		gs._competitions = 3;
		gs._done = new byte[] { 1, 0, 1, 0 };
		Midlet.press(Midlet.SOFT1, Midlet.UP, Midlet.OK);
		Midlet.waitFor("the main menu", () -> gs._mainState == GameScreen.S_MENU && gs._menuState == GameScreen.M_MAIN);
		// the game's thread ends the MIDlet and hands over to the emulator's launcher: the next start waits for it
		Thread game = Thread.getAllStackTraces().entrySet().stream()
			.filter(t -> Arrays.stream(t.getValue()).anyMatch(f -> f.getClassName().equals("game.GameScreen") && f.getMethodName().equals("run")))
			.findFirst().get().getKey();
		// UP and OK open the exit question; holding OK answers yes, as in ExitTest.
		Midlet.press(Midlet.UP, Midlet.OK);
		Midlet.hold(Midlet.OK);
		Midlet.waitFor("the exit", () -> !game.isAlive());
		Midlet.release(Midlet.OK);

		((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		Midlet.waitFor("the next start", () -> MIDletBridge.getCurrentMIDlet() instanceof game_2);
		GameScreen next = Midlet.gs();
		// A new GameScreen must have been built, so the values below come from storage.
		assertTrue(next != gs);
		assertEquals("Abc", next._name);
		assertArrayEquals(new byte[] { 1, 1, 2, 0, 3, 1, 0, 0 }, next._player._aspects);
		assertArrayEquals(player._jauges, next._player._jauges);
		assertEquals(player._money, next._player._money);
		assertArrayEquals(gs._aff, next._aff);
		assertEquals(gs._date, next._date);
		assertEquals(gs._time, next._time);
		assertArrayEquals(new byte[] { 1, 1, 2, 1 }, new byte[] { next._player._ball, next._player._tshirt, next._player._gift, next._player._dressed });
		assertArrayEquals(new byte[] { 1, 2, 3 }, new byte[] { next._conquests, next._elections, next._competitions });
		assertArrayEquals(gs._done, next._done);
		// The language was saved, so the next start skips the language choice and asks the sound
		// question.
		Midlet.waitFor("the sound question, the language known", () -> next._mainState == GameScreen.S_MENU && next._menuState == GameScreen.M_SOUND_START);
		assertEquals(2, next._lang);
	}
}
