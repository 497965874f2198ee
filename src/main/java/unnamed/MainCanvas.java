package unnamed;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;

/**
 * Holds one slot per screen, filled at startup. paint draws nothing at this level.
 */
public class MainCanvas extends FullCanvas
{
    public GameState volumeScreen = null;
    public LogoScreen logoScreen = null;
    public MainMenuScreen menuScreen = null;
    public PaymentScreen playerScreen = null;

    public DanceGameScreen listScreen = null;

    public StageScene settingsScreen = null;

    public KeyConfigScreen aboutScreen = null;

    public void paint(Graphics g)
    {
    }
}
