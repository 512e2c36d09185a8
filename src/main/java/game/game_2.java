/*
 * MIDlet that creates a GameScreen on first start and shows it each time the app starts or
 * resumes.
 */
package game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class game_2 extends MIDlet {
	GameScreen _gs;

	protected void startApp() {
		if (_gs == null)
			_gs = new GameScreen(this);
		Display.getDisplay(this).setCurrent(_gs);
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
		// Tells the platform the app is done.
		notifyDestroyed();
	}
}
