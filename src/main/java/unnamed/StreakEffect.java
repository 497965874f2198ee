package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One frame of a SpinSprite: its image, the rect cut from it, and the clip saved while drawing.
 */
public final class StreakEffect {
    public Image image = null;
    public int[] rect = new int[4];
    public int step = 0;
    public int clipX = 0;
    public int clipY = 0;
    public int clipWidth = 0;
    public int clipHeight = 0;
    public int savedX = 0;
    public int savedY = 0;

    /**
     * A filled arrow of width w and height h with its tip at (x, y): dir 1 points up, 2 down.
     */
    public static void drawArrow(Graphics g, int x, int y, int w, int h, int dir) {
        int baseY = (dir == 1) ? y + h : y - h;
        g.fillTriangle(x, y, x - w / 2, baseY, x + w / 2, baseY);
    }
}
