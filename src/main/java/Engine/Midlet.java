package Engine;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.MainCanvas2;

/**
 * Starts the game: shows MainCanvas2 and runs its timer until the MIDlet is destroyed.
 */
public class Midlet extends MIDlet
{
    public static Midlet instance = null;
    private MainCanvas2 canvas = null;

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
        if (canvas == null)
        {
            canvas = new MainCanvas2(this);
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
