package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Ten flakes. Each row is frame index, x, y, step per paint and remaining life.
 */
public final class SnowEffect {
    /**
     * The image is static and shared by all instances, so release() on any one of them clears it
     * for every instance.
     */
    private static Image snowImage = null;
    private short[][] posVect = null;
    private short occupyX = 0;
    private short orgOffsetY = 0;
    private short piexOffsetRX = 0;
    private short snowLife = 0;
    private short periodVal = 0;

    /**
     * 参数未使用，雪花使用固定的位置和速度
     */
    public SnowEffect(int occupyX, int pixDis, int offsetY,
            int piexOffsetRandom, int periodVal, int snowLifePeriod) {
        snowImage = MainCanvas.loadImage("/snow.png");
        posVect = new short[10][5];
        this.occupyX = 120;
        this.orgOffsetY = 200;
        this.piexOffsetRX = 50;
        this.snowLife = 120;
        // A negative period gives negative steps, so flakes move up from y = 200.
        this.periodVal = -5;

        for (int spvIdx = 0; spvIdx < posVect.length; ++spvIdx) {
            this.generateOne(spvIdx);
        }
    }

    /**
     * 释放资源
     */
    public final void release() {
        SnowEffect.snowImage = null;
        this.posVect = null;
    }

    /**
     * Puts a flake back at y = 200 with x between 70 and 170.
     */
    private void generateOne(int oneIdx) {
        this.posVect[oneIdx][0] = (short) DrawUtil.randomRange(0, 5);
        this.posVect[oneIdx][1] = (short) DrawUtil.randomRange(this.occupyX -
                this.piexOffsetRX, this.occupyX + this.piexOffsetRX);
        this.posVect[oneIdx][2] = this.orgOffsetY;

        if (this.periodVal > 0) {
            this.posVect[oneIdx][3] = (short) DrawUtil.randomRange(
                    1, this.periodVal);
        } else if (this.periodVal < 0) {
            this.posVect[oneIdx][3] = (short) DrawUtil.randomRange(
                    this.periodVal, -1);
        }
        this.posVect[oneIdx][4] = (short) DrawUtil.randomRange(0, this.snowLife);
    }

    /**
     * 绘图
     * 
     * @param g graphic
     */
    public final void paint(Graphics g) {
        for (int updVectIdx = 0; updVectIdx < this.posVect.length;
                ++updVectIdx) {
            if (this.posVect[updVectIdx][4] > 0) {
                this.posVect[updVectIdx][2] +=
                        this.posVect[updVectIdx][3];
                // Life drops by the size of the step. A step of -3 with life 9 is drawn three
                // times and regenerated on the fourth paint.
                this.posVect[updVectIdx][4] -= Math.abs(this.posVect[updVectIdx][3]);

                // The image is split into five frames of width / 5.
                DrawUtil.drawImageAligned(g,
                        SnowEffect.snowImage,
                        (SnowEffect.snowImage.getWidth() / 5) *
                        this.posVect[updVectIdx][0],
                        0,
                        SnowEffect.snowImage.getWidth() / 5,
                        SnowEffect.snowImage.getHeight(),
                        this.posVect[updVectIdx][1],
                        this.posVect[updVectIdx][2],
                        (byte) 2, (byte) 16);
            } else {
                this.generateOne(updVectIdx);
            }
        }
    }



}
