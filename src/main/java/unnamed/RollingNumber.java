/*
 * Shows a number of up to 9 digits as rolling digits cut from a vertical strip image. Each digit
 * is stored least significant first and doubled, so one update step moves it by half a digit, and
 * the stored values wrap from 19 to 0. setValue sets targets, and repeated update calls move the
 * current digits toward them. NORMAL moves every differing digit at once, while JAPANESE_STYLE
 * finishes each digit before starting the next. draw renders the current digits.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class RollingNumber {

    private static int digitX = 0;
    private static int digitY = 0;

    final static byte NORMAL = 0;
    final static byte JAPANESE_STYLE = 1;

    private int digitCount = 1;
    /**
     * Index of the highest digit setValue reached before the remaining value became zero.
     */
    private int highIndex = 0;
    private boolean fullDisplay = true;

    private int visibleCount = 0;

    private boolean settled = false;

    /**
     * Index 0 is the ones digit; values run 0 to 19 in half-digit steps.
     */
    private byte[] currentDigits = new byte[9];
    private byte[] targetDigits = new byte[9];

    private int rollIndex = 0;
    private byte mode = 0;

    private Image digitImage = null;

    public RollingNumber(int digits, int value, boolean fullDisplay, byte mode, int type) {
        switch (type) {
        case 0:
            // Any other type leaves digitImage null.
            digitImage = MainCanvas.loadImage("/num_roll_blue.png");
            break;
        case 1:
            digitImage = MainCanvas.loadImage("/num_roll_red.png");
            break;
        default:
            break;
        }
        if (digits > 9) digits = 9;
        if (digits < 1) digits = 1;
        this.digitCount = digits;
        this.fullDisplay = fullDisplay;
        this.mode = mode;
        // Calling with init false copies the targets straight into the current digits, so the
        // value is shown without rolling.
        setValue(value, false);
        settled = false;
        rollIndex = 0;
    }


    public final void releaseImage() {
        digitImage = null;
    }

    public final void update() {

        switch (mode) {
        case NORMAL:
            if (settled) break;
            settled = true;
            for (int i = 0; i < digitCount; ++i) {
                if (currentDigits[i] != targetDigits[i]) {
                    // Digits only count upward and wrap, so going from 8 (16) to 2 (4) rolls
                    // through 9 and 0.
                    currentDigits[i]++;
                    // settled stays true only on a call where no digit moved, so it becomes true
                    // one call after the last change.
                    if (settled) settled = false;
                }

                if (currentDigits[i] >= 20) {
                    currentDigits[i] = 0;
                }
            }
            break;

        case JAPANESE_STYLE:
            if (settled) break;

            settled = false;
            // Only digit rollIndex moves; once it matches its target the next digit starts, and
            // after highIndex the digits above it are zeroed.
            if (rollIndex <= highIndex) {

                if (currentDigits[rollIndex] != targetDigits[rollIndex])
                    currentDigits[rollIndex]++;

                if (currentDigits[rollIndex] >= 20)
                    currentDigits[rollIndex] = 0;


                if (currentDigits[rollIndex] == targetDigits[rollIndex]) {

                    rollIndex++;
                    if (rollIndex > highIndex) {

                        settled = true;
                        for (int i = rollIndex; i < digitCount; ++i) {
                            currentDigits[i] = 0;
                        }
                    }
                }
            }

            break;

        default:
            break;
        }
    }

    public final void draw(Graphics g, int x, int y, byte hAlign, byte vAlign) {
        switch (mode) {
        case NORMAL:
            visibleCount = (fullDisplay) ? digitCount-1 : highIndex;
            break;
        case JAPANESE_STYLE:
            // When not full, only digits that have started rolling are shown; once settled,
            // rollIndex-1 equals highIndex.
            visibleCount = (fullDisplay) ? digitCount-1 : ((settled) ? rollIndex-1 : rollIndex);
            break;
        }

        // Draws from the most significant visible digit down to the ones digit, 13 pixels apart.
        for (int i = visibleCount; i >= 0; --i) {

            switch (hAlign) {
            case 1:
                // Example: hAlign 4, x 100, visibleCount 2 places digit 2 at 61 and the ones digit
                // at 87, ending at x. Other hAlign values keep the previous static digitX.
                digitX = x+13*(visibleCount-i);
                break;
            case 2:
                digitX = x - 13 * (visibleCount + 1) / 2 + 13 * (visibleCount - i);
                break;
            case 4:
                digitX = x - 13 * (i + 1);
                break;
            default:
                break;
            }

            digitY = y;
            // Each half step is 7 pixels down the strip; a 17x14 cell is shown.
            DrawUtil.drawImageClipped(g, digitImage, 0, 7*currentDigits[i], 17, 14, digitX, digitY);

        }
    }

    /**
     * Negative values are ignored, and digits above digitCount are dropped. With init true only
     * the targets change, so update rolls from what is shown now.
     */
    public final void setValue(int n, boolean init) {

        if (n < 0) return;

        highIndex = 0;
        rollIndex = 0;

        for (int i = 0; i < digitCount; ++i) {

            // digits are kept doubled: the roll strip moves in half-digit steps of 7 pixels
            targetDigits[i] = (byte) (n % 10);
            targetDigits[i] <<= 1;
            n /= 10;

            if (!init) currentDigits[i] = targetDigits[i];

            // Example: 305 with 5 digits gives targets 10, 0, 6, 0, 0 and highIndex 2.
            if (n == 0) {
                for (int k = i+1; k < digitCount; ++k) {
                    targetDigits[k] = 0;
                    if (!init) currentDigits[k] = 0;
                }

                break;
            }

            highIndex++;
        }

        settled = false;
    }

    public final boolean isSettled() {
        return settled;
    }
}
