/*
 * Shows one of two texts read in order from help.bin, in a full-screen scrolling TextPanel, with a
 * back button in the bottom-right corner. If c.png loads, that image is the button. Otherwise a
 * framed box is drawn in its place, using the fallback size. keyPressed sets closed on code -7,
 * which the owning screen polls, and passes every other code to the text panel.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 帮助画面
 */
public final class HelpScreen {

	private Image backImage;
	/**
	 * Chosen once at construction; it selects which of the two strings feeds the panel.
	 */
	private boolean usePrimary; // true: 第一段文本, false: 第二段文本 (均来自 help.bin)
	public boolean closed;
	private TextPanel textViewer;
	private int buttonHeight, buttonWidth;
	private String primaryText;
	private String secondaryText;

	public HelpScreen(MainCanvas canvas, boolean useHelp) {
		this.usePrimary = useHelp;
		this.closed = false;

		// If the button image fails to load, a 40 by 20 size is assumed, so the text area and the
		// drawn button still fit together.
		try {
			this.textViewer = new TextPanel();
			this.backImage = MainCanvas.loadImage("/c.png");
			this.buttonHeight = this.backImage.getHeight();
			this.buttonWidth = this.backImage.getWidth();
		} catch (Exception ex) {
			this.buttonHeight = 20;
			this.buttonWidth = 40;
		}

		// Both strings are read with readUTF in file order. Any failure leaves the remaining
		// fields null, with no retry.
		try {
			InputStream is = getClass().getResourceAsStream("/help.bin");
			DataInputStream dis = new DataInputStream(is);
			this.primaryText = dis.readUTF();
			this.secondaryText = dis.readUTF();
			dis.close();
		} catch (Exception ex) {
		}

		if (this.usePrimary) {
			// The text area height is 316 minus the button height, which keeps the text above the
			// button row.
			this.textViewer.setText(this.primaryText, 0, 2, 240, 316 - this.buttonHeight, 1, 0xFFFFFF, 6, true);
		} else {
			this.textViewer.setText(this.secondaryText, 0, 2, 240, 316 - this.buttonHeight, 1, 0xFFFFFF, 6, true);
		}
	}

	public final void paint(Graphics g) {
		g.setClip(0, 0, 240, 320);
		g.setColor(0x000000);
		g.fillRect(0, 0, 240, 320);
		g.setColor(0xFFFFFF);
		g.drawRect(0, 0, 240, 320);
		this.textViewer.paint(g);

		// draw back button
		g.setClip(0, 0, 240, 320);
		if (this.backImage != null) {
			g.drawImage(this.backImage, 240 - this.backImage.getWidth() - 1, 320 - this.backImage.getHeight(), Graphics.TOP | Graphics.LEFT);
		} else {
			g.setColor(255, 255, 255);
			g.drawRect(240 - this.buttonWidth - 1, 320 - this.buttonHeight - 2, this.buttonWidth, this.buttonHeight);
			g.setColor(0x000000);
			g.fillRect(240 - this.buttonWidth, 320 - this.buttonHeight - 1, this.buttonWidth - 2, this.buttonHeight - 2);
			g.setColor(255, 255, 255);
			Screen.drawText(g, "\u8FD4\u56DE", 240 - this.buttonWidth + 1, 320 - this.buttonHeight, Graphics.TOP | Graphics.LEFT);
		}
	}

	public final void keyPressed(int keyCode) {
		// The owning screen passes a game action code here, so -7 is compared against that mapped
		// value.
		if (keyCode == -7) {
			this.closed = true;
			return;
		}
		this.textViewer.onKey(keyCode);
	}
}
