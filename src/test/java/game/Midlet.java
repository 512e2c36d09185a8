package game;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.log.Logger;
import org.microemu.log.LoggingEvent;

/** Starts game.game_2 in MicroEmulator's headless device and drives it by its keys. */
class Midlet {
	/**
	 * Key codes of the emulator's device for the soft keys, fire and arrows; a digit is its
	 * character.
	 */
	static final int SOFT1 = -6, SOFT2 = -7, OK = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;
	static final List<Throwable> thrown = new CopyOnWriteArrayList<>();

	static GameScreen start() {
		// Errors on the game's own threads never reach JUnit, so they are collected here for
		// noneThrown.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> thrown.add(e));
		Logger.addAppender(event -> {
			if (event.getLevel() == LoggingEvent.ERROR)
				thrown.add(event.getThrowable() != null ? event.getThrowable() : new Error(event.getMessage()));
		});
		// The system class loader lets the cast to game_2 and the reads of GameScreen work on the
		// MIDlet's own classes.
		Headless.main(new String[] { "--usesystemclassloader", "game.game_2" });
		waitFor("the MIDlet", 20000, () -> gs() != null);
		return gs();
	}

	static String state() {
		GameScreen gs = gs();
		// Appended to timeout messages to show where the game stood.
		return gs == null || gs._player == null ? "" : " (state " + gs._mainState + "/" + gs._gameState + ", place " + gs._place + ", tile "
			+ gs._player._tileX + "," + gs._player._tileY + ", action " + gs._action + "/" + gs._actionPossible + ", time " + gs._time + ")";
	}

	/** A time of day, hhmm, in minutes. */
	static int minutes(int time) {
		// For example, 2301 gives 23 * 60 + 1 = 1381.
		return time / 100 * 60 + time % 100;
	}

	static GameScreen gs() {
		MIDlet midlet = MIDletBridge.getCurrentMIDlet();
		// Null before the MIDlet starts, or once another has taken its place.
		return midlet instanceof game_2 ? ((game_2) midlet)._gs : null;
	}

	static void waitFor(String what, long millis, BooleanSupplier state) {
		long end = System.currentTimeMillis() + millis;
		// Polls every 10 ms and fails with the game's state after the deadline.
		while (!state.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for " + what + state());
			try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
		}
	}

	static void waitFor(String what, BooleanSupplier state) {
		waitFor(what, 15000, state);
	}

	/** Waits until the game has drawn n more frames. */
	static void frames(int n) {
		GameScreen gs = gs();
		// _cptMain counts the frames the game has drawn.
		int start = gs._cptMain;
		waitFor(n + " frames", () -> gs._cptMain - start >= n);
	}

	static void hold(int key) {
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
	}

	static void release(int key) {
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(key);
	}

	/** Presses a key, holds it until the game has drawn two frames, releases it. */
	static void press(int... keys) {
		for (int key : keys) {
			hold(key);
			// Two frames down and one after release, so the game sees each key before the next one
			// comes.
			frames(2);
			release(key);
			frames(1);
		}
	}

	/** First start: picks the language at flag lang, answers yes to the sound question. */
	static GameScreen toMainMenu(int lang) {
		GameScreen gs = start();
		waitFor("the language choice", () -> gs._mainState == GameScreen.S_MENU && gs._menuState == GameScreen.M_CHOOSE_LANG);
		for (int i = 0; i < lang; i++)
			press(DOWN);
		press(OK);
		waitFor("the sound question", () -> gs._menuState == GameScreen.M_SOUND_START);
		press(OK);
		waitFor("the main menu", () -> gs._menuState == GameScreen.M_MAIN);
		return gs;
	}

	/** From the first start to a new game's tutorial, for a man named "A". */
	static GameScreen newGame() {
		GameScreen gs = toMainMenu(2);
		// Replaced before any text is printed so shows() can see the prints. English matches flag
		// 2.
		gs._mu0 = texts = new Printed();
		// Play, accept the default look, add the letter A, confirm the name.
		press(OK, SOFT1, OK, SOFT1);
		waitFor("the tutorial", 30000, () -> gs._mainState == GameScreen.S_GAME && gs._gameState == GameScreen.G_TUTORIAL);
		return gs;
	}

	/** A new game, on the island once the tutorial is over. */
	static GameScreen onTheIsland() {
		GameScreen gs = newGame();
		// Moving _tutoTime back 45000 ms cuts the wait for the tutorial to end.
		gs._tutoTime -= 45000;
		waitFor("the island", () -> gs._gameState == GameScreen.G_MAIN);
		frames(1);
		return gs;
	}

	/** Stands the player in the middle of a tile of the current map. */
	static void standOn(int tileX, int tileY) {
		PJ player = gs()._player;
		// The middle of a 32-pixel tile, 7 pixels lower. Tile 22,37 gives 720,1207.
		player._posX = tileX * GameScreen.TILE_SIZE + 16;
		player._posY = tileY * GameScreen.TILE_SIZE + 7 + 16;
	}

	/** Walks in through the island door of a place, at a time it is open. */
	static void enter(int place, int time) {
		GameScreen gs = gs();
		if (gs._place != GameScreen.ISLAND)
			leave();
		gs._time = time;
		// POSITIONS holds two numbers per place, from place 1.
		standOn(GameScreen.POSITIONS[(place - 1) * 2], GameScreen.POSITIONS[(place - 1) * 2 + 1]);
		// _loadPlace names the place whose door the player stands on.
		waitFor("the door", () -> gs._loadPlace == place);
		press(OK);
		waitFor("place " + place, () -> gs._place == place && gs._gameState == GameScreen.G_MAIN);
		frames(1);
	}

	/** Leaves a place with 0 on its exit tile. */
	static void leave() {
		GameScreen gs = gs();
		// EXITS holds two numbers per place, indexed by _place.
		standOn(GameScreen.EXITS[gs._place * 2], GameScreen.EXITS[gs._place * 2 + 1]);
		waitFor("the exit", () -> gs._exit);
		press('0');
		waitFor("the island", () -> gs._place == GameScreen.ISLAND && gs._gameState == GameScreen.G_MAIN);
		frames(1);
	}

	/** The sound files the game loads. */
	static class Heard extends Sound {
		final List<String> loaded = new CopyOnWriteArrayList<>();

		Heard(GameScreen gs) {
			super(gs);
			// Shares the game's players so sounds already loaded stay reachable.
			_sp = gs._snd._sp;
			_in = gs._snd._in;
		}

		void Load(String filename, boolean mode, boolean loop, int n) {
			loaded.add(filename);
			super.Load(filename, mode, loop, n);
		}
	}

	static Printed texts;

	/** The English texts, noting which ones the game prints. */
	static class Printed extends MultiOutPut {
		final Set<Integer> seen = ConcurrentHashMap.newKeySet();

		Printed() {
			super(GameScreen.SCR_W, GameScreen.SCR_H, 2);
		}

		public void print(Graphics g, int x, int y, int index, int font) {
			seen.add(index);
			super.print(g, x, y, index, font);
		}
	}

	/** Waits until the game prints all these texts on one screen. */
	static void shows(int... indexes) {
		// Cleared first, so only prints made after this call count.
		texts.seen.clear();
		waitFor("texts " + Arrays.toString(indexes), () -> {
			for (int i : indexes)
				if (!texts.seen.contains(i))
					return false;
			return true;
		});
	}

	static void noneThrown() {
		assertTrue("thrown: " + thrown, thrown.isEmpty());
	}
}
