/*
 * Animates a backdrop of 15 blue blocks that flicker on a grid of 8 by 8 cells. Each paint call
 * draws every block's current frame from a five-frame horizontal strip, then advances that block's
 * counters. When a block passes its last frame, resetBlock moves it to a new random cell with a
 * new frame delay. The layout values are fixed in the constructor.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 网格背景动画
 * 在网格的随机位置播放蓝色像素块帧动画
 */
public final class BlockBackground {

	/**
	 * Static, so every instance shares one image, and each constructor loads it again.
	 */
	private static Image blockImage = null;

	// 像素块数据: [帧索引, x坐标, y坐标, 帧间隔, 帧计数]
	private short[][] blocks = null;
	private short originX = 0; // 起始X
	private short originY = 0; // 起始Y
	private short columns = 0; // 列数
	private short rows = 0; // 行数
	private short stepX = 0; // X步长
	private short stepY = 0; // Y步长
	private short maxDelay = 0; // 最大延迟

	public BlockBackground(int arg1, int arg2, int arg3, int arg4, int arg5, int arg6,
			int arg7, int arg8) {
		blockImage = MainCanvas.loadImage("/blue_block.png");
		this.blocks = new short[15][5];
		this.originX = 14;
		this.originY = 237;
		this.columns = 8;
		this.rows = 8;
		this.stepX = 28;
		this.stepY = 7;
		this.maxDelay = 8;
		for (int i = 0; i < this.blocks.length; i++) {
			resetBlock(i);
		}
	}

	/**
	 * Column and row come from two separate random draws: a value v gives column v % columns, and
	 * a second value w gives row w / columns. For example, 19 gives x = 14 + 3*28 = 98, and 42
	 * gives y = 237 + 5*7 = 272.
	 */
	private void resetBlock(int index) {
		this.blocks[index][0] = 0; // 帧
		// 随机X位置
		this.blocks[index][1] = (short) (this.originX
				+ DrawUtil.randomRange(0, this.columns * this.rows) % this.columns * this.stepX);
		// 随机Y位置
		this.blocks[index][2] = (short) (this.originY
				+ DrawUtil.randomRange(0, this.columns * this.rows) / this.columns * this.stepY);
		// 随机延迟
		this.blocks[index][3] = (short) DrawUtil.randomRange(1, this.maxDelay);
		this.blocks[index][4] = 0; // 计数
	}

	public final void paint(Graphics g) {
		for (int i = 0; i < this.blocks.length; i++) {
			// 绘制当前帧
			DrawUtil.drawImageAligned(g, blockImage,
				blockImage.getWidth() / 5 * this.blocks[i][0], 0, blockImage.getWidth() / 5,
				blockImage.getHeight(), this.blocks[i][1], this.blocks[i][2],
				(byte) 1, (byte) 8);

			// The counter rises once per paint, and the frame advances only when the counter
			// reaches the block's delay. The source x is frame * width/5, so frames run from 0 to
			// 4 before the reset.
			if (++this.blocks[i][4] >= this.blocks[i][3]) {
				this.blocks[i][4] = 0;
				if (++this.blocks[i][0] >= 5) {
					resetBlock(i);
				}
			}
		}
	}
}
