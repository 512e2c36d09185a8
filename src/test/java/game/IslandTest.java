/*
 * Walks the player on the island with held arrow keys, checking scrolling, the map edge, the pool
 * and the animation he stops in. It loads a map and tilesets from an Island of its own, watches
 * the clock roll over hours and days, and tries the volley and swimming spots. Most tests share
 * one game from OnTheIsland; the loader test works on a separate Island object.
 */
package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;

import org.junit.Test;

/** Walking, the clock, and the island's own actions. */
public class IslandTest extends OnTheIsland {

	/** Holds a key until the player stops moving; returns the animation he then stands in. */
	static byte walkUntilStopped(int key) {
		Midlet.hold(key);
		// Starts at -1, -1, so the first poll never counts as standing still.
		int[] last = { -1, -1 };
		Midlet.waitFor("the player to stop", () -> {
			boolean still = player._posX == last[0] && player._posY == last[1];
			last[0] = player._posX;
			last[1] = player._posY;
			// After a move, 3 frames pass before the next poll, so "still" means no move across 3
			// frames.
			if (!still)
				Midlet.frames(3);
			return still;
		});
		// Two more frames let the game switch to the standing animation before it is read.
		Midlet.frames(2);
		byte anim = player._anim;
		Midlet.release(key);
		return anim;
	}

	@Test
	public void arrowsWalkAndScrollTheMapsEdgeAndThePoolStop() {
		Midlet.standOn(22, 37);
		int x = player._posX, scroll = gs._isle._scrollX;
		Midlet.hold(Midlet.RIGHT);
		Midlet.waitFor("a walk to the right", () -> player._posX >= x + 40);
		Midlet.release(Midlet.RIGHT);
		assertTrue("the map scrolls with the player", gs._isle._scrollX > scroll);

		Midlet.standOn(2, 20);
		walkUntilStopped(Midlet.LEFT);
		// Walking left from column 2 stops at column 1, so the outermost column cannot be entered.
		assertEquals("the edge is a wall", 1, player._tileX);
		Midlet.standOn(20, 2);
		assertEquals("stopped, he stands still", PJ.ANIM_WAIT_BACK, walkUntilStopped(Midlet.UP));
		assertEquals(1, player._tileY);
		Midlet.standOn(23, 12);
		walkUntilStopped(Midlet.UP);
		assertEquals("the pool stops the player", 11, player._tileY);
		Midlet.standOn(23, 8);
		// Walking down from row 8 stops at row 9, with the player standing facing front.
		assertEquals(PJ.ANIM_WAIT_FACE, walkUntilStopped(Midlet.DOWN));
		assertEquals(9, player._tileY);
	}

	@Test
	public void theLoaderReadsEveryLayerEntryOfAMapAndSwitchesTilesets() {
		Island isle = new Island(160, 224, 32);
		// a map of 2 x 1 tiles and two layer entries; a map number with no file reads the stream there is
		isle.is = new ByteArrayInputStream(new byte[] { 0, 2, 0, 1, 4, 5, 0, 2, 3, 4, 20, 6, 7, 21 });
		isle.loadMap(7);
		assertEquals(3, isle.map[0][0]);
		assertEquals(4, isle.map[1][0]);
		assertEquals(2, isle.iNofLayer1);
		assertArrayEquals(new short[] { 3, 4, 3, 6, 7, 4 }, isle.sLayer1);

		// Tilesets 1, 2 and then 0 are loaded; only the last one stays in ITiles and the others
		// are null.
		isle.loadTileSet(1);
		isle.loadTileSet(2);
		isle.loadTileSet(0);
		assertEquals(0, isle.iTileSetLoaded);
		assertTrue(isle.ITiles[0] != null && isle.ITiles[1] == null && isle.ITiles[2] == null);
	}

	@Test
	public void theClockCountsMinutesHoursAndDays() {
		// From 1358 the clock must go to 1400, skipping 1360 to 1399, since time is hhmm.
		gs._time = 1358;
		Midlet.waitFor("14h", () -> gs._time == 1400);
		gs._date = 2;
		// After 2359 the date goes up by one and the time goes back to 0.
		gs._time = 2359;
		Midlet.waitFor("day 3", () -> gs._date == 3);
		assertEquals("the minute after 23:59 is 00:00", 0, gs._time);
	}

	@Test
	public void volleyIsRefusedWithoutABall() {
		// Place 0, tile (8, 27); with no ball, the action stays MENU and texts 170 and 172 are
		// printed.
		tryAt(new int[] { 0, 8, 27, 0, GameScreen.VOLLEY }, 1200);
		assertEquals(GameScreen.MENU, gs._action);
		Midlet.shows(170, 172);
	}

	@Test
	public void swimmingGoesAlongThePoolAndZeroStops() {
		tryAt(new int[] { 0, 27, 10, 0, GameScreen.SWIM }, 1200);
		assertEquals(GameScreen.SWIM, gs._action);
		int x = player._actionX;
		Midlet.hold(Midlet.LEFT);
		// 20 * 32 + 4 = 644 pixels, 4 pixels from the left edge of column 20. Five more frames
		// then check that the swimmer does not pass 640.
		Midlet.waitFor("the far side", () -> player._actionX < 20 * 32 + 4);
		Midlet.frames(5);
		Midlet.release(Midlet.LEFT);
		assertTrue(player._actionX < x && player._actionX >= 20 * 32);
		// The tile left of the swimmer's column must not have map value 1.
		assertTrue("stopped at the pool's end", gs._isle.map[player._actionX / 32 - 1][10] != 1);

		byte health = player._jauges[PJ.JAUGE_HEALTH];
		// The '0' key ends the swim at once with the result screen; 2 health is gained.
		Midlet.press('0');
		assertEquals(GameScreen.G_RESULT, gs._gameState);
		Midlet.press(Midlet.OK);
		assertEquals(GameScreen.G_MAIN, gs._gameState);
		assertEquals(health + 2, player._jauges[PJ.JAUGE_HEALTH]);
		// After the result, the player is put back on tile (23, 14).
		assertEquals("back on the spot after swimming", 23, player._tileX);
		assertEquals(14, player._tileY);
	}
}
