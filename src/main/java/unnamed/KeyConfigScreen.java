/*
 * A settings screen whose paint, update and key handling all branch on a byte state. State 6 is
 * the six-item menu, 1 is SMS points, 2 is a volume dialog, 3 is a three-key editor and 4 is help.
 * setState first drops the resources of the current state, then builds those of the new one, and
 * only then stores it. The volume and key-editor states first open a CurtainBar and draw their
 * content once it has finished. update polls SmsPointScreen and the help screen so that either one
 * can return control to the menu.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 设置画面
 * 功能: 菜单导航, 短信积分, 音量设置, 键位设置, 帮助向导
 */
public final class KeyConfigScreen extends Screen {

	// 图片资源
	private Image bgImage = null; // 背景
	private Image yellowImage = null; // 黄色装饰
	private Image yellowRImage = null; // 黄色装饰(右)
	private Image[] menuImages = null; // 菜单按钮 (未选中[0], 选中[1])
	private Image numKeyImage = null; // 数字键图片
	private Image miniArrowImage = null; // 小箭头图片
	private HelpScreen helpScreen = null; // 帮助画面实例

	// 布局参数
	private int layoutY = 0;
	private int layoutHeight = 0;

	// 动画
	private CurtainBar curtain = null;

	// 键位设置
	private short[] keyX = null; // 键位X坐标
	private byte menuIndex = 0; // 当前选中菜单项
	/**
	 * Starts at 6, so the first paint shows the menu. load resets the selected item but not the
	 * state.
	 */
	private byte state = 6; // 当前状态
	/**
	 * Each value is also the column of its glyph in num_key.png, whose glyphs are 15 pixels wide.
	 */
	private int[] keyDigits = null; // 键位编号 (0-9数字, 10=#, 11=*)
	private byte cursor = 0; // 当前编辑位置 (0-2)

	public final void load() {
		this.bgImage = MainCanvas.loadImage("/select_bg.png");
		this.yellowImage = MainCanvas.loadImage("/yellow.png");
		this.yellowRImage = MainCanvas.loadImage("/yellow_R.png");
		this.menuImages = new Image[2];
		this.menuImages[0] = MainCanvas.loadImage("/sys_menu_0_QQ.png");
		this.menuImages[1] = MainCanvas.loadImage("/sys_menu_1_QQ.png");
		// Music is released here and again in onShow and onHide, so this screen plays no
		// background track.
		this.canvas.musicPlayer.release();
		this.menuIndex = 0;
	}

	public final void unload() {
		this.bgImage = null;
		this.yellowImage = null;
		this.yellowRImage = null;
		for (int i = 0; i < this.menuImages.length; i++) {
			this.menuImages[i] = null;
		}
		this.menuImages = null;
		this.helpScreen = null;
		this.curtain = null;
		this.keyDigits = null;
		this.numKeyImage = null;
		this.miniArrowImage = null;
		this.keyX = null;
		System.gc();
	}

	/**
	 * Each frame redraws the shared backdrop and decorations first, then the layer for the current
	 * state.
	 */
	public final void paint(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, 240, 320);
		g.drawImage(this.bgImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
		g.drawImage(GameState.topImage, 120, 0, Graphics.HCENTER | Graphics.TOP);
		GameState.drawEqualizer(g, true);
		GameState.drawCorner(g, 0, true);
		GameState.drawCorner(g, 1, false);
		g.drawImage(this.yellowImage, 64, 22, Graphics.TOP | Graphics.LEFT);
		g.drawImage(this.yellowRImage, 158, 22, Graphics.TOP | Graphics.LEFT);

		switch (this.state) {
			case 1: // 短信积分
				SmsPointScreen.paint(g);
				return;
			case 2: // 音量设置
				drawMenuItems(g);
				// Painting the curtain also advances its growth, so the dialog appears only after
				// the band has fully opened.
				this.curtain.paint(g);
				if (this.curtain.finished) {
					GameState.drawVolumeDialog(g);
				}
				return;
			case 3: // 键位设置
				drawMenuItems(g);
				this.curtain.paint(g);
				if (this.curtain.finished) {
					g.setColor(0xFFFFFF);
					g.drawString("键位设置", 120, this.layoutY, Graphics.HCENTER | Graphics.TOP);

					// 上箭头
					DrawUtil.drawImageAligned(g, this.miniArrowImage, 0, 0,
						this.miniArrowImage.getWidth(), this.miniArrowImage.getHeight() / 2,
						this.keyX[this.cursor],
						this.layoutY + 18 + 4,
						(byte) 2, (byte) 8);

					// 数字键行
					for (int i = 0; i < 3; i++) {
						// The source x of 15 * digit picks the glyph, so 11 reads from x 165.
						DrawUtil.drawImageAligned(g, this.numKeyImage,
							15 * this.keyDigits[i], 0, 15, 19,
							this.keyX[i],
							this.layoutY + 18 + 8 + this.miniArrowImage.getHeight() / 2,
							(byte) 2, (byte) 8);
					}

					// 下箭头 + 说明文字
					DrawUtil.drawImageAligned(g, this.miniArrowImage, 0,
						this.miniArrowImage.getHeight() / 2,
						this.miniArrowImage.getWidth(), this.miniArrowImage.getHeight() / 2,
						this.keyX[this.cursor],
						this.layoutY + 18 + 12 + this.miniArrowImage.getHeight() / 2 + this.numKeyImage.getHeight(),
						(byte) 2, (byte) 8);

					// The two hint lines sit below both arrow halves and the key row, 18 pixels
					// apart.
					g.drawString("左右选择键位", 120, this.layoutY + 18 + 16
					+ this.miniArrowImage.getHeight() + this.numKeyImage.getHeight(), Graphics.HCENTER | Graphics.TOP);
					g.drawString("上下改变键位", 120, this.layoutY + 18 + 16 + 18
					+ this.miniArrowImage.getHeight() + this.numKeyImage.getHeight(), Graphics.HCENTER | Graphics.TOP);
				}
				return;
			case 4: // 帮助向导
				this.helpScreen.paint(g);
				return;
			case 6: // 主菜单
				drawMenuItems(g);
				return;
		}
	}

	/**
	 * Polling happens here, not in keyPressed, so the state change comes one update after the
	 * sub-screen signals exit.
	 */
	public final void update() {
		switch (this.state) {
			case 1:
				SmsPointScreen.submit();
				if (SmsPointScreen.exitRequested) {
					setState((byte) 6);
				}
				return;
			case 4:
				if (this.helpScreen.closed) {
					setState((byte) 6);
				}
				return;
		}
	}

	public final void keyPressed(int keyCode) {
		switch (this.state) {
			case 1: // 短信积分
				SmsPointScreen.handleKey(keyCode);
				return;
			case 2: // 音量设置
				// The volume handler sees every action, including -7 and -6, before this switch
				// closes the dialog on those two.
				int action = gameAction(keyCode);
				this.canvas.volumeScreen.handleKey(action, 200);
				switch (action) {
					case -7:
					case -6:
						setState((byte) 6);
						return;
				}
				return;
			case 3: // 键位设置
				switch (gameAction(keyCode)) {
					case -7: // 取消
						setState((byte) 6);
						return;
					case -6: // 确认 - 保存键位
						// Converts display indices back to ASCII: 0-9 become 48-57, 10 becomes '#'
						// (35), 11 becomes '*' (42). keyCodes is overwritten before saving.
						for (int i = 0; i < 3; i++) {
							if (this.keyDigits[i] <= 9 && this.keyDigits[i] >= 0) {
								GameState.keyCodes[i] = 48 + this.keyDigits[i];
							} else if (this.keyDigits[i] == 10) {
								GameState.keyCodes[i] = 35; // #
							} else if (this.keyDigits[i] == 11) {
								GameState.keyCodes[i] = 42; // *
							}
						}
						SavedData.saveDiyKey(GameState.keyCodes);
						setState((byte) 6);
						return;
					// Decrements with wrap from 0 to 11, then steps past any value held by the
					// other two slots. Checking next, then prev, then next again covers the case
					// where both neighbours are adjacent. Trace: cursor 0 with [5,4,3] goes 4
					// (matches next), 3 (matches prev), 2, giving [2,4,3].
					case Canvas.UP: // 上 - 循环递减
						this.keyDigits[this.cursor] = --this.keyDigits[this.cursor] < 0 ? 11 : this.keyDigits[this.cursor];
						// (cursor+1)%3 and (cursor+2)%3 are the other two slots. For cursor 2 they
						// are slots 0 and 1.
						int next = (this.cursor + 1) % 3;
						if (this.keyDigits[this.cursor] == this.keyDigits[next]) {
							this.keyDigits[this.cursor] = --this.keyDigits[this.cursor] < 0 ? 11 : this.keyDigits[this.cursor];
						}
						int prev = (this.cursor + 2) % 3;
						if (this.keyDigits[this.cursor] == this.keyDigits[prev]) {
							this.keyDigits[this.cursor] = --this.keyDigits[this.cursor] < 0 ? 11 : this.keyDigits[this.cursor];
							int next2 = (this.cursor + 1) % 3;
							if (this.keyDigits[this.cursor] == this.keyDigits[next2]) {
								this.keyDigits[this.cursor] = --this.keyDigits[this.cursor] < 0 ? 11 : this.keyDigits[this.cursor];
							}
						}
						return;
					case Canvas.LEFT: // 左 - 移动光标
						// The cursor wraps, so moving left from 0 goes to 2, and moving right from
						// 2 goes to 0.
						this.cursor = --this.cursor < 0 ? (byte) 2 : this.cursor;
						return;
					case Canvas.RIGHT: // 右 - 移动光标
						this.cursor = ++this.cursor >= 3 ? (byte) 0 : this.cursor;
						return;
					case Canvas.DOWN: // 下 - 循环递增
						// Mirror of UP: it increments with wrap from 11 to 0 and skips neighbour
						// values in the same order.
						this.keyDigits[this.cursor] = ++this.keyDigits[this.cursor] >= 12 ? 0 : this.keyDigits[this.cursor];
						int next3 = (this.cursor + 1) % 3;
						if (this.keyDigits[this.cursor] == this.keyDigits[next3]) {
							this.keyDigits[this.cursor] = ++this.keyDigits[this.cursor] >= 12 ? 0 : this.keyDigits[this.cursor];
						}
						int prev2 = (this.cursor + 2) % 3;
						if (this.keyDigits[this.cursor] == this.keyDigits[prev2]) {
							this.keyDigits[this.cursor] = ++this.keyDigits[this.cursor] >= 12 ? 0 : this.keyDigits[this.cursor];
							int next4 = (this.cursor + 1) % 3;
							if (this.keyDigits[this.cursor] == this.keyDigits[next4]) {
								this.keyDigits[this.cursor] = ++this.keyDigits[this.cursor] >= 12 ? 0 : this.keyDigits[this.cursor];
							}
						}
						return;
				}
				return;
			case 4: // 帮助向导
				this.helpScreen.keyPressed(gameAction(keyCode));
				return;
			case 6: // 主菜单
				switch (gameAction(keyCode)) {
					case -7: // 返回 - 跳到主页面
						GameState.state = 1;
						this.canvas.showScreen(this.canvas.chapterScreen);
						return;
					case -6: // 确认 / 选择键 - 执行菜单项
					case Canvas.FIRE:
						// Items 0 and 5 leave this screen directly. Items 1 to 4 switch to the
						// state with the same number.
						if (this.menuIndex == 0) {
							GameState.state = 1;
							this.canvas.showScreen(this.canvas.chapterScreen);
						} else if (this.menuIndex == 5) {
							this.canvas.showScreen(this.canvas.menuScreen);
						} else {
							// 切换子状态
							switch (this.menuIndex) {
								case 0:
								case 5:
									setState((byte) 5);
									return;
								case 1:
									setState((byte) 1);
									return;
								case 2:
									setState((byte) 2);
									return;
								case 3:
									setState((byte) 3);
									return;
								case 4:
									setState((byte) 4);
									return;
							}
						}
						return;
					case Canvas.UP: // 上 - 菜单上移
						// menuIndex cycles through 0 to 5, matching the six rows drawn by
						// drawMenuItems.
						this.menuIndex = --this.menuIndex < 0 ? (byte) 5 : this.menuIndex;
						return;
					case Canvas.DOWN: // 下 - 菜单下移
						this.menuIndex = ++this.menuIndex >= 6 ? (byte) 0 : this.menuIndex;
						return;
				}
				return;
		}
	}

	public final void onShow() {
		this.canvas.musicPlayer.release();
	}

	public final void onHide() {
		this.canvas.musicPlayer.release();
	}

	/**
	 * 状态转换
	 */
	private void setState(byte newState) {
		// 清理旧状态资源
		switch (this.state) {
			case 1:
				SmsPointScreen.releaseImages();
				break;
			case 2:
				this.curtain = null;
				break;
			case 3:
				this.curtain = null;
				this.keyDigits = null;
				this.miniArrowImage = null;
				this.keyX = null;
				break;
			case 4:
				this.helpScreen = null;
				break;
		}
		System.gc();

		// 初始化新状态
		switch (newState) {
			case 1: // 短信积分
				// Points are totalScore / 50000, capped at 100. For example, 3,000,000 gives 60, and
				// anything from 5,050,000 up gives 100.
				int points = GameState.totalScore / 50000;
				SmsPointScreen.points = points > 100 ? 100 : points;
				SmsPointScreen.init(false, this.canvas);
				break;

			case 2: // 音量设置
				this.layoutY = 116;
				this.layoutHeight = 70;
				this.curtain = new CurtainBar(this.layoutHeight + 16,
					this.layoutY + this.layoutHeight / 2, 9);
				break;

			case 3: // 键位设置
				this.numKeyImage = MainCanvas.loadImage("/num_key.png");
				this.miniArrowImage = MainCanvas.loadImage("/mini_arrow.png");
				this.keyDigits = new int[3];
				// readDiyKey supplies ASCII codes. A code outside '0'-'9', '#' and '*' leaves that
				// slot at the array default of 0.
				int[] configured = SavedData.readDiyKey();
				// 将ASCII码转换为显示编号
				for (int i = 0; i < 3; i++) {
					if (configured[i] <= 57 && configured[i] >= 48) {
						this.keyDigits[i] = configured[i] - 48;
					} else if (configured[i] == 35) {
						this.keyDigits[i] = 10; // #
					} else if (configured[i] == 42) {
						this.keyDigits[i] = 11; // *
					}
				}
				this.cursor = 0;
				this.keyX = new short[3];
				this.keyX[0] = 100;
				this.keyX[1] = 120;
				this.keyX[2] = 140;
				// The height is 54 plus both image heights plus 16. With heights of 19 and 16 this
				// is 105, so layoutY = (320 - 105) / 2 = 107, which centres the block vertically.
				this.layoutHeight = 54 + this.numKeyImage.getHeight()
						+ this.miniArrowImage.getHeight() + 16;
				this.layoutY = (320 - this.layoutHeight) / 2;
				// The curtain's target is 16 pixels taller than the content, centred on it. For
				// volume this gives 86 around y 151.
				this.curtain = new CurtainBar(this.layoutHeight + 16,
					this.layoutY + this.layoutHeight / 2, 9);
				break;

			case 4: // 帮助向导
				this.helpScreen = new HelpScreen(this.canvas, true);
				break;
		}
		this.state = newState;
	}

	/**
	 * 绘制加载界面
	 */
	public final boolean paintMenu(Graphics g) {
		// Draws the shared loading view and returns true where the base class returns false.
		GameState.drawLoading(g);
		return true;
	}

	/**
	 * 绘制菜单项
	 */
	private void drawMenuItems(Graphics g) {
		// Each item is a 17-pixel row of a sheet, and rows are spaced 27 pixels apart from y 80.
		// The selected item uses the second sheet, so item 3 reads source y 51 and is drawn at y
		// 161.
		GameState.drawTitle(g, 0);
		for (int i = 0; i < 6; i++) {
			if (this.menuIndex == i) {
				DrawUtil.drawImageAligned(g, this.menuImages[1], 0, i * 17, 65, 17,
					120, 80 + i * 27, (byte) 2, (byte) 8);
			} else {
				DrawUtil.drawImageAligned(g, this.menuImages[0], 0, i * 17, 65, 17,
					120, 80 + i * 27, (byte) 2, (byte) 8);
			}
		}
	}
}
