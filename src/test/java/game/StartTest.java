/*
 * A fresh start must pass through the intro with media loaded, then reach the language menu,
 * throwing nothing.
 */
package game;

import org.junit.Test;

public class StartTest {
	@Test
	public void firstRunShowsIntroLoadsAndAsksForTheLanguage() {
		GameScreen gs = Midlet.start();
		Midlet.waitFor("the intro", () -> gs._mainState == GameScreen.S_INTRO && gs._media != null);
		Midlet.waitFor("the language choice", () -> gs._mainState == GameScreen.S_MENU && gs._menuState == GameScreen.M_CHOOSE_LANG);
		Midlet.frames(3);
		Midlet.noneThrown();
	}
}
