package game;

import org.junit.AfterClass;
import org.junit.BeforeClass;

/** A test class that plays one new game, from the island once the tutorial is over. */
abstract class OnTheIsland {
	/**
	 * One game per test class, so the tests in a class carry its state from one to the next.
	 */
	static GameScreen gs;
	static PJ player;

	@BeforeClass
	public static void newGame() {
		gs = Midlet.onTheIsland();
		player = gs._player;
	}

	// per place, an hour it is open
	static final int[] OPEN = { 0, 1200, 1000, 1300, 2300, 1400 };

	static void goTo(int place) {
		// Leaving is only needed when inside a place; entering another place leaves first by
		// itself.
		if (place == GameScreen.ISLAND && gs._place != place)
			Midlet.leave();
		else if (place != gs._place)
			Midlet.enter(place, OPEN[place]);
	}

	/** Stands on the spot { place, x, y, _, action } at that time, presses OK: the action starts, or _tooLate says why not. */
	static void tryAt(int[] spot, int time) {
		goTo(spot[0]);
		gs._time = time;
		Midlet.standOn(spot[1], spot[2]);
		Midlet.waitFor("the spot", () -> gs._actionPossible == spot[4]);
		Midlet.press(Midlet.OK);
	}

	@AfterClass
	public static void noneThrown() {
		Midlet.noneThrown();
	}
}
