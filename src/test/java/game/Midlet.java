package game;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.log.Logger;
import org.microemu.log.LoggingEvent;

/** Starts game.game_2 in MicroEmulator's headless device and drives it by its keys. */
class Midlet {
	static final int SOFT1 = -6, SOFT2 = -7, OK = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;
	static final List<Throwable> thrown = new ArrayList<>();

	static GameScreen start(String... options) {
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> thrown.add(e));
		Logger.addAppender(event -> {
			if (event.getLevel() == LoggingEvent.ERROR)
				thrown.add(event.getThrowable() != null ? event.getThrowable() : new Error(event.getMessage()));
		});
		List<String> args = new ArrayList<>();
		args.add("--usesystemclassloader");
		for (String o : options)
			args.add(o);
		args.add("game.game_2");
		Headless.main(args.toArray(new String[0]));
		waitFor("the MIDlet", 20000, () -> MIDletBridge.getCurrentMIDlet() instanceof game_2);
		return ((game_2) MIDletBridge.getCurrentMIDlet())._gs;
	}

	static GameScreen gs() {
		return ((game_2) MIDletBridge.getCurrentMIDlet())._gs;
	}

	static void waitFor(String what, long millis, BooleanSupplier state) {
		long end = System.currentTimeMillis() + millis;
		while (!state.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for " + what);
			try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
		}
	}

	static void waitFor(String what, BooleanSupplier state) {
		waitFor(what, 15000, state);
	}

	/** Waits until the game has drawn n more frames. */
	static void frames(int n) {
		GameScreen gs = gs();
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

	static void noneThrown() {
		assertTrue("thrown: " + thrown, thrown.isEmpty());
	}
}
