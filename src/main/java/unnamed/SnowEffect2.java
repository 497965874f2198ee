package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Sparkles rising inside a rectangle. Each row is frame index, x, y and step per paint; a sparkle
 * that leaves the top comes back at the bottom.
 */
public final class SnowEffect2 {
    private static Image snowImage = null;
    private short[][] posVect = null;
    private short left = 0;
    private short top = 0;
    private short width = 0;
    private short height = 0;
    private short maxStep = 0;
    private short minStep = 0;

    /**
     * count sparkles in the rectangle x, y, width, height, each rising between minStep and maxStep
     * pixels per paint.
     */
    public SnowEffect2(int count, int x, int y, int width, int height, int maxStep, int minStep) {
        snowImage = MainCanvas.loadImage("/snow.png");
        this.posVect = new short[count][4];
        this.left = (short) x;
        this.top = (short) y;
        this.width = (short) width;
        this.height = (short) height;
        this.maxStep = (short) maxStep;
        this.minStep = (short) minStep;
        for (int i = 0; i < count; i++) {
            generateOne(i);
            this.posVect[i][2] = (short) DrawUtil.randomRange(this.top, this.top + this.height);
        }
    }

    private void generateOne(int oneIdx) {
        this.posVect[oneIdx][0] = (short) DrawUtil.randomRange(0, 5);
        this.posVect[oneIdx][1] = (short) DrawUtil.randomRange(this.left, this.left + this.width);
        this.posVect[oneIdx][2] = (short) (this.top + this.height);
        this.posVect[oneIdx][3] = (short) DrawUtil.randomRange(this.minStep, this.maxStep + 1);
    }

    public final void render(Graphics g) {
        for (int i = 0; i < this.posVect.length; i++) {
            this.posVect[i][2] -= this.posVect[i][3];
            if (this.posVect[i][2] < this.top) {
                generateOne(i);
            }
            DrawUtil.drawImageAligned(g, snowImage, (snowImage.getWidth() / 5) * this.posVect[i][0], 0,
                    snowImage.getWidth() / 5, snowImage.getHeight(), this.posVect[i][1], this.posVect[i][2],
                    (byte) 2, (byte) 16);
        }
    }
}
