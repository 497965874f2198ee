/*
 * Creates one MainCanvas on the first startApp, makes it the current screen and starts its timer;
 * destroyApp stops that timer and drops the canvas, and the static exit reaches the running MIDlet
 * through instance.
 */
package Engine;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.MainCanvas;

/**
 * Starts the game: shows MainCanvas and runs its timer until the MIDlet is destroyed.
 */
public class Midlet extends MIDlet
{
    public static Midlet instance = null;
    private MainCanvas canvas = null;

    public Midlet()
    {
        instance = this;
    }

    public String getProperty(String name)
    {
        return getAppProperty(name);
    }

    public static void exit()
    {
        instance.destroyApp(true);
        instance.notifyDestroyed();
    }

    protected void startApp()
    {
        // startApp is called again when the MIDlet resumes from a pause, so this check keeps the
        // first canvas instead of building a second one.
        if (canvas == null)
        {
            canvas = new MainCanvas(this);
            Display.getDisplay(this).setCurrent(canvas);
            canvas.startTimer();
        }
    }

    protected void pauseApp()
    {
    }

    protected void destroyApp(boolean unconditional)
    {
        if (canvas != null)
        {
            canvas.stopTimer();
            canvas = null;
        }
    }
}
