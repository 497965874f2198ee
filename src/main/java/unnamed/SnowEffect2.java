package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Sparkles rising inside a rectangle. Each row is frame index, x, y and step per paint; a sparkle
 * that leaves the top comes back at the bottom.
 */
public final class SnowEffect2 {
    private static Image snowImage = null;
    private short[][] sparkles = null;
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
        this.sparkles = new short[count][4];
        this.left = (short) x;
        this.top = (short) y;
        this.width = (short) width;
        this.height = (short) height;
        this.maxStep = (short) maxStep;
        this.minStep = (short) minStep;
        for (int i = 0; i < count; i++) {
            resetSparkle(i);
            this.sparkles[i][2] = (short) DrawUtil.randomRange(this.top, this.top + this.height);
        }
    }

    private void resetSparkle(int index) {
        this.sparkles[index][0] = (short) DrawUtil.randomRange(0, 5);
        this.sparkles[index][1] = (short) DrawUtil.randomRange(this.left, this.left + this.width);
        this.sparkles[index][2] = (short) (this.top + this.height);
        this.sparkles[index][3] = (short) DrawUtil.randomRange(this.minStep, this.maxStep + 1);
    }

    public final void render(Graphics g) {
        for (int i = 0; i < this.sparkles.length; i++) {
            this.sparkles[i][2] -= this.sparkles[i][3];
            if (this.sparkles[i][2] < this.top) {
                resetSparkle(i);
            }
            DrawUtil.drawImageAligned(g, snowImage, (snowImage.getWidth() / 5) * this.sparkles[i][0], 0,
                    snowImage.getWidth() / 5, snowImage.getHeight(), this.sparkles[i][1], this.sparkles[i][2],
                    (byte) 2, (byte) 16);
        }
    }
}
