/*
 * Static drawing, random-number and text-splitting helpers for a 240x320 screen. Every drawing
 * helper sets a clip rectangle and draws the whole image offset so that only the wanted region
 * shows. It then resets the clip to the full screen. The position and clip fields are static
 * scratch values shared by all callers.
 */
package unnamed;

import java.util.Date;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DrawUtil {
    private static int drawX = 0;
    private static int drawY = 0;

    private static int clipX = 0;
    private static int clipY = 0;

    /**
     * Seeded from the current time, so sequences differ between runs.
     */
    private static Random random = new Random(new Date().getTime());

    /**
     * (u, v) is the top-left of the source region; the image is drawn at (x-u, y-v) so that point
     * lands on (x, y).
     */
    public static void drawImageClipped(Graphics g, Image image, int u, int v, int width, int height, int x, int y) {
        g.setClip(x, y, width, height);
        g.drawImage(image, x-u, y-v, Graphics.TOP|Graphics.LEFT);
        g.setClip(0, 0, 240, 320);
    }

    /**
     * hAlign 2 centres horizontally and 4 right-aligns; vAlign 16 centres vertically and 32
     * bottom-aligns; other values anchor top-left. Example: width 20, x 100, hAlign 2 gives clipX
     * 90.
     */
    public static void drawImageAligned(Graphics g, Image image, int u, int v, int width, int height,
            int x, int y, byte hAlign, byte vAlign) {
        switch (hAlign) {
        case 2:
            drawX = (x - u - width / 2);
            clipX = (x - width / 2);
            break;
        case 4:
            drawX = (x - u - width);
            clipX = (x - width);
            break;
        default:
            drawX = (x - u);
            clipX = x;
        }

        switch (vAlign) {
        case 16:
            drawY = (y - v - height / 2);
            clipY = (y - height / 2);
            break;
        case 32:
            drawY = (y - v - height);
            clipY = (y - height);
            break;
        default:
            drawY = (y - v);
            clipY = y;
        }

        g.setClip(clipX, clipY, width, height);
        g.drawImage(image, drawX, drawY, Graphics.LEFT|Graphics.TOP);
        g.setClip(0, 0, 240, 320);
    }

    public static int randomBelow(int n) {
        // n must be nonzero, as it is the divisor.
        return Math.abs(random.nextInt()) % n;
    }

    public static int randomBelowOrZero(int n) {
        if (n <= 0) return 0;
        // The raw random int can be negative, so the result lies between -(n-1) and n-1; n of zero
        // or below returns 0.
        return random.nextInt() % n;
    }

    public static int randomRange(int min, int max) {
        // max-min must be nonzero; the remainder is offset by min.
        return (Math.abs(random.nextInt()) % (max-min)) + min;
    }

    /**
     * Lines break when the next character would push the measured width past a fixed 204 pixels,
     * or at a newline character.
     */
    public static final String[] wrapTextByWidth(String text, int width, Font font) {
        int start = 0;
        int end = 0;

        int currentWidth = 0;
        char c = 0;
        int len = text.length();
        // The capacity is only an estimate of the line count; the vector grows by 4 as needed.
        Vector strings = new Vector(font.stringWidth(text) / 204, 4);

        while (end < len) {
            boolean newLine = false;
            c = 0;

            while (end < len) {
                c = text.charAt(end);
                if (c == '\n') break;

                int w = font.charWidth(c);
                if (currentWidth + w > 204) {
                    break;
                }

                currentWidth += w;
                end++;
            }

            // newLine is true when the break falls on a character that is neither a space nor a
            // newline; that character is carried into the next line rather than dropped.
            newLine = end < len && text.charAt(end) != '\n' && text.charAt(end) != ' ';
            if (newLine) c = text.charAt(end);

            // Consecutive newlines produce empty strings.
            strings.addElement(end > start ? text.substring(start, end) : "");
            start = end+1;
            if (end < len) end++;

            if (newLine) {
                // Undoes the skip from start = end+1, so the carried character starts the next
                // line and its width is already counted.
                start--;
                currentWidth = font.charWidth(c);
            } else {
                currentWidth = 0;
            }
        }

        String[] strs = new String[strings.size()];
        for (int i = 0; i < strs.length; ++i) {
            strs[i] = (String) strings.elementAt(i);
        }
        return strs;
    }

    /**
     * Splits text into lines by counting each character as 18 pixels against width, with the
     * two-character marker "$r" forcing a break; width is also a divisor and must be nonzero.
     */
    public static final String[] splitLines(String text, int width) {

        int start = 0;
        int x = 0;
        int end = 0;
        int len = text.length();

        Vector splitLines = new Vector(text.length()*18/width, 4);
        for (int i = 0; i < len; ) {
            boolean newLine = false;
            x = 0;
            start = i;
            end = i;

            while (i < len) {
                if (text.charAt(i) == '$' && i+1 < len && text.charAt(i+1) == 'r') {
                    end = i;
                    newLine = true;
                    break;
                }

                // every character is counted as 18 pixels wide
                if (x + 18 > width) {
                    end = i;
                    break;
                }

                // An exact fit takes the character. Example: width 54 takes two characters at x 0
                // and 18, then the third makes 54 and ends the line at three characters.
                if (x + 18 == width) {
                    end = i+1;
                    break;
                }

                x += 18;
                end++;
                i++;
            }

            splitLines.addElement(text.substring(start, end));
            // Skips both characters of the "$r" marker.
            i = newLine ? end+2 : end;
        }

        String[] strs = new String[splitLines.size()];
        for (int i = 0; i < splitLines.size(); ++i) {
            strs[i] = (String) splitLines.elementAt(i);
        }

        return strs;
    }

    /**
     * size 0 uses 16x16 digit cells, 1 uses 8x8 and 2 uses 20x19. Any other size draws nothing.
     * The digits are centred on (posX, posY), spacingX pixels apart; spacingY is not used.
     */
    public static final void drawNumber(String numberStr, int posX, int posY, int spacingX, int spacingY, int size, Image img, Graphics g) {
        int digitCellWidth = 16;
        int digitCellHeight = 16;
        switch (size) {
        case 1:
            digitCellWidth = 8;
            digitCellHeight = 8;
            break;
        case 2:
            digitCellWidth = 20;
            digitCellHeight = 19;
            break;
        case 0:
            digitCellWidth = 16;
            digitCellHeight = 16;
            break;
        default:
            return;
        }

        int strLength = numberStr.length();

        int textDrawWidth = strLength * digitCellWidth + (strLength - 1) * spacingX;
        int textDrawHeight = digitCellHeight;

        int u = 0;
        // Example: 3 characters at size 0, spacingX 1, on (50, 119) give x = 50-(50>>1) = 25 and
        // v = 119-8 = 111.
        int x = posX - (textDrawWidth >> 1);
        int v = posY - (textDrawHeight/2);

        int cx = x;
        for (int i = 0; i < strLength; ++i) {
            char c = numberStr.charAt(i);
            // Skipped characters do not move cx, although they were counted in textDrawWidth.
            if (c < '0' || c > '9') continue;

            int digit = c - '0';

            g.setClip(cx, v, digitCellWidth, digitCellHeight);
            // The digit image holds 0 to 9 side by side, one cell each.
            g.drawImage(img, cx - digit*digitCellWidth, v, Graphics.LEFT|Graphics.TOP);

            cx += digitCellWidth + spacingX;
        }

        g.setClip(0, 0, 240, 320);
    }

    /**
     * Nulls each entry so the strings can be collected while the array stays in use.
     */
    public static void clearStrings(String[] strs) {
        if (null == strs) return;
        for (int i = 0; i < strs.length; ++i) strs[i] = null;
    }
}
