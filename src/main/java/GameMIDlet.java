import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The start. The JAD's Level (1 to 12, or 1 to 4 in mode 1), Unit (0 to 3) and Mode (0 or 1)
 * pick the race.
 */
public class GameMIDlet extends MIDlet {

	public GameCanvas canvas;

	protected void startApp() {
		// startApp runs again on resume; the game is made once.
		if (canvas == null) {
			canvas = new GameCanvas(Byte.parseByte(getAppProperty("Level")),
					Byte.parseByte(getAppProperty("Unit")), Byte.parseByte(getAppProperty("Mode")));
			Display.getDisplay(this).setCurrent(canvas);
			new Thread(canvas).start();
		}
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}
}
