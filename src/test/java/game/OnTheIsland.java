package game;

import org.junit.AfterClass;
import org.junit.BeforeClass;

/** A test class that plays one new game, from the island once the tutorial is over. */
abstract class OnTheIsland {
	static GameScreen gs;
	static PJ player;

	@BeforeClass
	public static void newGame() {
		gs = Midlet.onTheIsland();
		player = gs._player;
	}

	@AfterClass
	public static void noneThrown() {
		Midlet.noneThrown();
	}
}
