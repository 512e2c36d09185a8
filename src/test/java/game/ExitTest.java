/*
 * Answers the exit question from the main menu: no leads back to the menu, and yes with OK held
 * destroys the MIDlet. The settings then saved must be in record 1 of the "LoveIslandRecord"
 * store: byte 0 holds the music setting and byte 1 the language.
 */
package game;

import static org.junit.Assert.assertEquals;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {
	@Test
	public void noReturnsToTheMenuYesSavesAndDestroysTheMidlet() throws Exception {
		GameScreen gs = Midlet.toMainMenu(2);
		game_2 midlet = (game_2) MIDletBridge.getCurrentMIDlet();
		Midlet.press(Midlet.UP, Midlet.OK);
		assertEquals(GameScreen.M_EXIT, gs._menuState);
		Midlet.press(Midlet.DOWN, Midlet.OK);
		assertEquals(GameScreen.M_MAIN, gs._menuState);

		Midlet.press(Midlet.UP, Midlet.OK);
		// OK is held rather than pressed, because press waits for two more frames, which a
		// destroyed MIDlet may never draw.
		Midlet.hold(Midlet.OK);
		Midlet.waitFor("the MIDlet destroyed", () -> MIDletBridge.getCurrentMIDlet() != midlet);
		assertEquals(GameScreen.S_EXIT, gs._mainState);
		RecordStore store = RecordStore.openRecordStore("LoveIslandRecord", false);
		byte[] saved = store.getRecord(1);
		assertEquals(GameScreen.MUSIC_ON, saved[0]);
		assertEquals(2, saved[1]);
		Midlet.noneThrown();
	}
}
