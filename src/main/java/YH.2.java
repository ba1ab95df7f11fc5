import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class YH extends MIDlet {
	public static YH instance;
	public static GameCanvas gameCanvas;

	public YH() {
		instance = this;
	}

	protected void startApp() throws MIDletStateChangeException {
		// startApp can run again after a pause; the null check keeps a single canvas and a single
		// game thread.
		if (gameCanvas == null) {
			gameCanvas = new GameCanvas();
			Display.getDisplay(this).setCurrent(gameCanvas);
			new Thread(gameCanvas).start();
		}
	}
	protected void pauseApp() {}

	protected void destroyApp(boolean unconditional) {
		Display.getDisplay(this).setCurrent(null);
		notifyDestroyed();
		instance = null;
	}
}
