/*
 * Draws one frame of a grid-shaped sprite sheet by clipping the whole sheet to a single cell, and
 * advances the animation inside the same draw call. Frames are numbered row by row, so frame %
 * columns gives the column and frame / columns gives the row. Animation speed therefore depends on
 * how often draw is called and on frameDelay. A non-looping animation ends on its last frame and
 * sets finished, and draw then renders nothing until reset.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AnimatedSprite {

    private Image sheet = null;

    private int columns = 0;
    private int rows = 0;

    private int frameWidth = 0;
    private int frameHeight = 0;
    private int frameCount = 0;
    int frame = 0;
    private int screenX = 0;
    private int screenY = 0;
    private int clipX = 0;
    private int clipY = 0;
    int frameDelay = 1;
    private int tick = 0;

    boolean loop = true;
    boolean finished = false;
    boolean stopped = false;
    boolean paused = false;

    public AnimatedSprite(Image image, int cols, int rows) {

        sheet = image;
        columns = cols;
        this.rows = rows;
        frameCount = columns*this.rows;

        // Integer division, so leftover pixels on the right or bottom edge of the sheet belong to
        // no frame.
        frameWidth = sheet.getWidth()/cols;
        frameHeight = sheet.getHeight()/rows;

        frame = 0;
        frameDelay = 1;
    }


    public final void draw(Graphics g, int screenPosX, int screenPosY, byte hAlign, byte vAlign) {
        if (finished) return;

        switch (hAlign) {
        case 2:
            // Example: frameWidth 32, columns 4, frame 5 gives column 1, so the sheet is shifted
            // left by 32+16 and the clip starts 16 left of screenPosX, centring the cell.
            screenX = screenPosX - frameWidth*(frame%columns) - frameWidth/2;
            clipX = screenPosX - frameWidth/2;
            break;
        case 4:
            screenX = screenPosX - frameWidth*(frame%columns) - frameWidth;
            clipX = screenPosX - frameWidth;
            break;
        default:
            screenX = screenPosX - frameWidth*(frame%columns);
            clipX = screenPosX;
        }

        switch (vAlign) {
        case 16:
            screenY = screenPosY - frameHeight*(frame/columns) - frameHeight/2;
            clipY = screenPosY - frameHeight/2;
            break;
        case 32:
            screenY = screenPosY - frameHeight*(frame/columns) - frameHeight;
            clipY = screenPosY - frameHeight;
            break;
        default:
            screenY = screenPosY - frameHeight*(frame/columns);
            clipY = screenPosY;
        }

        g.setClip(clipX, clipY, frameWidth, frameHeight);
        g.drawImage(sheet, screenX, screenY, Graphics.LEFT|Graphics.TOP);
        // Restores a full 240x320 screen clip, so any clip the caller set is lost.
        g.setClip(0, 0, 240, 320);

        if (paused) return;

        tick++;
        // frameDelay is a divisor and must be at least 1.
        if (tick % frameDelay == 0) {
            tick = 0;
            ++frame;
            if (loop) {
                frame = (frame >= frameCount) ? 0 : frame;
            } else {
                // A non-looping animation clamps to the last frame instead of wrapping.
                if (frame >= frameCount) {
                    frame = frameCount-1;
                    finished = true;
                }
            }
        }
    }

    /**
     * Leaves stopped and paused as they were.
     */
    public final void reset() {
        finished = false;
        frame = 0;
        tick = 0;
    }
}
