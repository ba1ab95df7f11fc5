/*
 * Starts the game as a MIDlet. The first startApp creates the GameCanvas, makes it current and
 * runs it on its own thread; later calls, such as after a pause, find the static canvas set and do
 * nothing. destroyApp clears the display, signals the platform and drops the static instance.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class YH extends MIDlet 
{
	public static YH instance;
    public static GameCanvas canvas;

    public YH()
    {
        instance = this;
    }

    protected void startApp() throws MIDletStateChangeException 
    {
        if(canvas == null)
        { 
            canvas = new GameCanvas();
            Display.getDisplay(this).setCurrent(canvas);
            new Thread(canvas).start();
        }
    }

    protected void pauseApp()
    {
    }

    protected void destroyApp(boolean unconditional)
    {
        Display.getDisplay(this).setCurrent(null);
        notifyDestroyed();
        instance = null;
    }

}
