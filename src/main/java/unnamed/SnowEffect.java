/*
 * Animates ten sprites that rise from fixed points around x = 120, y = 200, each showing one of
 * five frames cut from a shared strip image. The constructor loads the image and seeds every
 * flake; paint moves and draws each flake and, once its life runs out, reseeds it in place.
 * release drops the image and the flake table, so paint must not be called after it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SnowEffect {
    /**
     * Static, so it is shared by every instance, and release nulls it for all of them.
     */
    private static Image snowImage = null;
    /**
     * Per flake: frame index, x, y, step per paint, and remaining life.
     */
    private short[][] flakes = null;
    private short centerX = 0;
    private short startY = 0;
    private short spreadX = 0;
    private short maxLife = 0;
    private short maxStep = 0;

    /**
     * 参数未使用，雪花使用固定的位置和速度
     */
    public SnowEffect(int count, int centerX, int startY,
            int spreadX, int maxLife, int maxStep) {
        snowImage = MainCanvas.loadImage("/snow.png");
        flakes = new short[10][5];
        this.centerX = 120;
        this.startY = 200;
        this.spreadX = 50;
        this.maxLife = 120;
        // A negative maxStep gives negative steps, so flakes move up from y = 200.
        this.maxStep = -5;

        for (int i = 0; i < flakes.length; ++i) {
            this.resetFlake(i);
        }
    }

    /**
     * 释放资源
     */
    public final void release() {
        SnowEffect.snowImage = null;
        this.flakes = null;
    }

    private void resetFlake(int index) {
        this.flakes[index][0] = (short) DrawUtil.randomRange(0, 5);
        this.flakes[index][1] = (short) DrawUtil.randomRange(this.centerX -
                this.spreadX, this.centerX + this.spreadX);
        this.flakes[index][2] = this.startY;

        if (this.maxStep > 0) {
            this.flakes[index][3] = (short) DrawUtil.randomRange(
                    1, this.maxStep);
        } else if (this.maxStep < 0) {
            this.flakes[index][3] = (short) DrawUtil.randomRange(
                    this.maxStep, -1);
        }
        this.flakes[index][4] = (short) DrawUtil.randomRange(0, this.maxLife);
    }

    /**
     * 绘图
     * 
     * @param g graphic
     */
    public final void paint(Graphics g) {
        for (int i = 0; i < this.flakes.length;
                ++i) {
            if (this.flakes[i][4] > 0) {
                this.flakes[i][2] +=
                        this.flakes[i][3];
                // Life falls by the size of the step, so a flake with life 120 and step -5 lasts
                // 24 paints and rises from y 200 to 80.
                this.flakes[i][4] -= Math.abs(this.flakes[i][3]);

                DrawUtil.drawImageAligned(g,
                        SnowEffect.snowImage,
                        (SnowEffect.snowImage.getWidth() / 5) *
                        this.flakes[i][0],
                        0,
                        SnowEffect.snowImage.getWidth() / 5,
                        SnowEffect.snowImage.getHeight(),
                        this.flakes[i][1],
                        this.flakes[i][2],
                        (byte) 2, (byte) 16);
            } else {
                // A spent flake is reseeded instead of drawn for this paint.
                this.resetFlake(i);
            }
        }
    }



}
