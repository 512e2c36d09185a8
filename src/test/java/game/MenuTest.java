/*
 * Runs its tests in name order on one MIDlet, started once in language 1 and kept for all of them,
 * so each test starts where the last left the menu. It covers the loaded language and names, help
 * and credits pages, the music and language options, and then loads each of the six text files on
 * its own. After all tests it checks that nothing was thrown.
 */
package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.media.Player;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The menus, in the order a player meets them, on one running MIDlet. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
	static GameScreen gs;

	@BeforeClass
	public static void firstStart() {
		gs = Midlet.toMainMenu(1);
	}

	@AfterClass
	public static void noneThrown() {
		Midlet.noneThrown();
	}

	@Test
	public void a_firstStartLoadsTheChosenLanguageAndNames() {
		assertEquals(1, gs._lang);
		assertEquals("Spielen", gs._mu0.sTrad[0]);
		// Person names are texts 89 to 100; subList's end index, 101, is exclusive.
		assertEquals(Arrays.asList(gs._mu0.sTrad).subList(89, 101), Arrays.asList(gs._names));
		assertEquals("Markus", gs._names[0]);
		assertEquals(GameScreen.MUSIC_ON, gs._isMusic);
		// The music starts playing on its own, so the test polls the player's state until it reads
		// STARTED.
		Midlet.waitFor("the menu music", () -> gs._snd._sp[GameScreen.SND_MENU].getState() == Player.STARTED);
	}

	@Test
	public void b_helpTurnsThreePagesAndBackLeaves() {
		Midlet.press(Midlet.DOWN, Midlet.OK);
		assertEquals(GameScreen.M_HELP, gs._menuState);
		// Two OKs reach help page 2; a third leaves the help.
		Midlet.press(Midlet.OK, Midlet.OK);
		assertEquals(2, gs._help);
		Midlet.press(Midlet.OK);
		assertEquals(GameScreen.M_MAIN, gs._menuState);

		// SOFT2 from the help leaves it for the main menu.
		Midlet.press(Midlet.DOWN, Midlet.OK, Midlet.OK, Midlet.SOFT2);
		assertEquals(GameScreen.M_MAIN, gs._menuState);
	}

	@Test
	public void c_optionsSwitchMusicAndLanguage() {
		Midlet.press(Midlet.DOWN, Midlet.DOWN, Midlet.OK);
		assertEquals(GameScreen.M_OPTIONS, gs._menuState);
		Midlet.press(Midlet.OK);
		assertEquals(GameScreen.MUSIC_OFF, gs._isMusic);
		// Two frames give the sound time to stop before its state is read.
		Midlet.frames(2);
		assertFalse(gs._snd._sp[GameScreen.SND_MENU].getState() == Player.STARTED);
		Midlet.press(Midlet.OK);
		assertEquals(GameScreen.MUSIC_ON, gs._isMusic);
		Midlet.waitFor("the menu music", () -> gs._snd._sp[GameScreen.SND_MENU].getState() == Player.STARTED);

		Midlet.press(Midlet.DOWN, Midlet.OK);
		assertEquals(GameScreen.M_CHOOSE_LANG, gs._menuState);
		assertNotNull(gs._img[GameScreen.FLAGS]);
		// Two DOWNs then OK pick language 3, which reloads the texts and names in Spanish and
		// returns to the options.
		Midlet.press(Midlet.DOWN, Midlet.DOWN, Midlet.OK);
		assertEquals(GameScreen.M_OPTIONS, gs._menuState);
		assertEquals(3, gs._lang);
		assertEquals("Jugar", gs._mu0.sTrad[0]);
		assertEquals("Marcos", gs._names[0]);
		Midlet.press(Midlet.SOFT2);
		assertEquals(GameScreen.M_MAIN, gs._menuState);
	}

	@Test
	public void d_creditsShowTwoPages() {
		Midlet.press(Midlet.DOWN, Midlet.DOWN, Midlet.DOWN, Midlet.OK);
		assertEquals(GameScreen.M_CREDITS, gs._menuState);
		// Credits open on page 0; OK turns to page 1, then a second OK leaves.
		assertEquals(0, gs._credits);
		Midlet.press(Midlet.OK);
		assertEquals(1, gs._credits);
		Midlet.press(Midlet.OK);
		assertEquals(GameScreen.M_MAIN, gs._menuState);
	}

	@Test
	public void e_eachTextFileLoads271Texts() {
		String[] first = new String[6];
		// A MultiOutPut is built for each language index 0 to 5. Each must load MAXNOFTRADS texts,
		// none null or empty, and the first texts are checked in index order.
		for (int lang = 0; lang < 6; lang++) {
			MultiOutPut texts = new MultiOutPut(GameScreen.SCR_W, GameScreen.SCR_H, lang);
			assertEquals(MultiOutPut.MAXNOFTRADS, texts.iNofTrads);
			for (String t : texts.sTrad)
				assertTrue(texts.sLanguage + " has an empty text", t != null && t.length() > 0);
			first[lang] = texts.sTrad[0];
		}
		assertArrayEquals(new String[] { "Jouer", "Spielen", "Play", "Jugar", "Gioca", "Jogar" }, first);
	}
}
