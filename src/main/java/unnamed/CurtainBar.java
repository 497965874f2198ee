/*
 * Draws a black band with two pink edge lines that opens outward from centerY. Each paint grows
 * the band by growStep until it reaches targetHeight, then sets finished, which callers poll
 * before drawing content inside the band.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 窗帘动画条
 * 从中心向上下展开的装饰条
 */
public final class CurtainBar {

    private int targetHeight = 0;  // 目标高度
    private int centerY = 0;       // 中心Y坐标
    private int growStep = 0;      // 增长步长
    private int height = 0;        // 当前高度
    private int barY = 0;          // 绘制起始Y
    boolean finished = false;       // 动画完成标志

    public CurtainBar(int targetHeight, int centerY, int arg3) {
        this.targetHeight = targetHeight;
        this.centerY = centerY;
        this.growStep = 9;
        this.height = 2;  // 初始高度
        this.finished = false;
    }

    public final void paint(Graphics g) {
        // Height may overshoot the target. With a target of 86, it grows 2, 11, … 83, 92, and
        // finished becomes true on the following paint.
        if (this.height < this.targetHeight) {
            this.height += this.growStep;
            // The top is recomputed from the centre, so the band grows by half a step upward and
            // half a step downward.
            this.barY = (short) (this.centerY - this.height / 2);
            this.finished = false;
        } else {
            this.finished = true;
        }

        // 黑色背景
        g.setColor(0x000000);
        g.fillRect(0, this.barY, 240, this.height);

        // 上下边框线
        g.setColor(0xEA7FA1);
        g.fillRect(0, this.barY, 240, 2);
        g.fillRect(0, this.barY + this.height - 1, 240, 2);
    }
}
