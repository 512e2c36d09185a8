/*
 * For each of six places, the test walks the player to its island door before opening time and
 * after closing time, and checks that entry is refused with the matching lateness code. It then
 * enters within hours and checks the start position, the music file loaded and that the music
 * starts. Leaving must put the player back at the door. A second test checks that no music starts
 * while music is switched off.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;

public class PlacesTest extends OnTheIsland {
	static Midlet.Heard sound;

	// per place: opening and closing hour (-1: none), its music
	static final int[][] HOURS = { {}, { -1, -1 }, { 900, 1700 }, { 1200, 2100 }, { 2200, -1 }, { 1300, 1900 }, { 1000, 1800 } };
	static final String[] MUSIC = { "", "love", "restaurant", "restaurant", "night", "menu2", "menu2" };

	@BeforeClass
	public static void listen() {
		// The recording sound object is installed once for the class, in both gs._snd and the
		// static field, so tests can read the file names in sound.loaded.
		gs._snd = sound = new Midlet.Heard(gs);
	}

	/**
	 * The method waits for _tooLate to return to 0 from any earlier refusal, so the value checked
	 * afterwards is fresh. POSITIONS holds a tile x,y pair per place, so place 1 uses indices 0
	 * and 1. The player must stay on the island with _tooLate equal to tooLate.
	 */
	static void knock(int place, int time, int tooLate) {
		Midlet.waitFor("the last message gone", () -> gs._tooLate == 0);
		gs._time = time;
		Midlet.standOn(GameScreen.POSITIONS[(place - 1) * 2], GameScreen.POSITIONS[(place - 1) * 2 + 1]);
		Midlet.waitFor("the door", () -> gs._loadPlace == place);
		Midlet.press(Midlet.OK);
		assertEquals(GameScreen.ISLAND, gs._place);
		assertEquals(tooLate, gs._tooLate);
		Midlet.shows(81 + tooLate);
	}

	@Test
	public void eachPlaceOpensWithinItsHoursPlaysItsMusicAndZeroLeavesIt() {
		for (int place = 1; place <= 6; place++) {
			// Place 1 has -1 for both hours, so it is never knocked at. Place 2 is knocked at 800
			// with code 1 and at 1710 with code 2.
			if (HOURS[place][0] > 0)
				knock(place, HOURS[place][0] - 100, 1);
			if (HOURS[place][1] > 0)
				knock(place, HOURS[place][1] + 10, 2);
			// The list is cleared so that get(0) is the first file loaded by this entry.
			sound.loaded.clear();
			Midlet.enter(place, HOURS[place][0] > 0 ? HOURS[place][0] : 1200);
			assertEquals(PJ.POS[place * 2], player._posX);
			assertEquals(PJ.POS[place * 2 + 1], player._posY);
			assertEquals("/snd/" + MUSIC[place] + ".mid", sound.loaded.get(0));
			Midlet.waitFor("the music", () -> gs._snd._sp[GameScreen.SND_ZIK].getState() == Player.STARTED);

			Midlet.leave();
			// The door tile becomes pixels as tile*32+16 across and tile*32+23 down, so tile x 3
			// gives 112.
			assertEquals("back at the door", GameScreen.POSITIONS[(place - 1) * 2] * 32 + 16, player._posX);
			assertEquals(GameScreen.POSITIONS[(place - 1) * 2 + 1] * 32 + 23, player._posY);
		}
	}

	@Test
	public void noMusicStartsWhenItIsOff() {
		gs._isMusic = GameScreen.MUSIC_OFF;
		Midlet.enter(1, 1200);
		Midlet.frames(5);
		assertNotEquals(Player.STARTED, gs._snd._sp[GameScreen.SND_ZIK].getState());
		Midlet.leave();
		// Music is switched back on because gs is shared by the class's tests.
		gs._isMusic = GameScreen.MUSIC_ON;
	}
}
