/*
 * Base for the screens held by a MainCanvas. Subclasses must supply paint, load and unload, and
 * may override the empty hooks for updates, keys, showing, hiding and paintMenu. The static
 * helpers measure and draw text one character at a time. Spaces get a fixed width, and characters
 * above 0xFF get a fixed wide width, with smallFont used for the rest.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Screen
{
    public MainCanvas canvas;
    protected byte lastState = -1;

    public abstract void paint(Graphics g);

    public void update()
    {
    }

    public void keyPressed(int keyCode)
    {
    }

    public abstract void load();

    public abstract void unload();

    public void onShow()
    {
    }

    public void onHide()
    {
    }

    public boolean paintMenu(Graphics g)
    {
        return false;
    }

    /**
     * 计算字符显示宽度(像素)
     */
    public static final int charWidth(char c)
    {
        /* Regular and full-width spaces have a fixed width */
        if (c == ' ' || c == '　')
        {
            return 8;
        }

        // Full-width spaces are matched first, so they get 8 rather than the wide 18.
        return c > 0xFF ? 18 : MainCanvas.smallFont.charWidth(c);
    }

    /**
     * 打印文本
     */
    public static final void drawText(Graphics g, String text, int x, int y, int anchor)
    {
        int spacing = 0;
        // The x position advances by charWidth for every character. Spaces only add their width,
        // so "a 中" draws 中 at x plus a's width plus 8.
        for (int i = 0; i < text.length(); i++)
        {
            char character = text.charAt(i);
            int left_x = x + spacing;
            int baseline_y = y;

            /* Skip drawing for spaces, but still add their "width" to the final x position */
            if (character == ' ' || character == '　')
            {
                spacing += charWidth(character);
                continue;
            }

            // Every glyph is drawn one pixel above y with TOP|LEFT, whatever anchor the caller
            // passed.
            g.drawChar(character, left_x, baseline_y - 1, Graphics.TOP | Graphics.LEFT);
            spacing += charWidth(character);
        }
    }

    public final int gameAction(int keyCode)
    {
        return this.canvas.getGameAction(keyCode);
    }
}
