/*
 * Plays a two-frame animation cut from the left and right halves of one image. setFrames builds
 * the frames, advance steps the frame counter once per call, and draw paints the current frame at
 * a position by clipping the graphics to the frame and offsetting the image. A currentFrame of -1
 * marks a finished run, and draw then keeps showing the last frame.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpinSprite
{
    private int currentFrame = 0;
    private int frameTotal = 0;
    /**
     * Number of extra advance calls each frame is held for; with 3, a frame lasts four calls.
     */
    public int frameDelay = 3;
    private Vector frames = new Vector();
    private StreakEffect currentSprite;
    private short tickCounter = 0;
	private int loopCount;
    private int loopLimit;
    private boolean looping;
    private int drawIndex =   0;
    private int frameWidth =  0;
    private int frameHeight = 0;
    public int magnification = 0;
	/**
	 * frameDelay starts at 0 here, so every advance call moves to the next frame.
	 */
	public SpinSprite(int delay)
	{
		currentFrame =  0;
	    frameTotal =  0;
	    frameDelay =  0;
	    tickCounter =  0;
	    looping =     true;
	    drawIndex =   0;
	    frameWidth =  0;
	    frameHeight = 0;
	    loopLimit =   -1;
	}
	public SpinSprite()
	{
		currentFrame =  0;
	    frameTotal =  0;
	    frameDelay =  3;
	    tickCounter =  0;
	    looping =     true;
	    drawIndex =   0;
	    frameWidth =  0;
	    frameHeight = 0;
	    loopLimit =   -1;
	}
	
	public final void setFrames(Image image, int frameCount)
	{
	    if (image != null)
	    {
	        // Frame width is half the image width, for example 64 for a 128-pixel image; a null
	        // image gives zero-size frames.
	        frameWidth = image.getWidth() / 2;
	        frameHeight = image.getHeight();
	    }
	    else
	    {
	        frameWidth = 0;
	        frameHeight = 0;
	    }
	    this.frameTotal = 2;
	    for (byte i = 0; i < this.frameTotal; i++)
	    {
	    	// each frame is one half of the image
	    	StreakEffect frame = new StreakEffect();
	    	frame.image = image;
	    	// Frame i starts at x = i * frameWidth, so frame 0 is the left half and frame 1 the
	    	// right half.
	    	frame.rect[0] = i * frameWidth;
	    	frame.rect[1] = 0;
	    	frame.rect[2] = frameWidth;
	    	frame.rect[3] = frameHeight;
	    	frames.addElement(frame);
	    }
	}
	
	public final void setLooping(boolean looping)
	{
	    this.looping = looping;
	    // Turning looping on restarts from frame 0 and resets the loop count; turning it off
	    // leaves the current frame where it is.
	    if (looping)
	    {
	        currentFrame = 0;
	        tickCounter = 0;
	        loopCount = 0;
	        if (loopLimit != -1)
	        {
	            this.looping = true;
	        }
	    }
	}
	
    public final void draw(Graphics g, int x, int y)
    {
        // A finished run (-1) draws its last frame, which is index 1 with two frames.
        if (currentFrame == -1)
        {
            drawIndex = (byte)(frameTotal - 1);
        }
        else
        {
            drawIndex = currentFrame;
        }
        currentSprite = (StreakEffect)frames.elementAt(drawIndex);
        if (currentSprite == null)
        {
            return;
        }
        currentSprite.step = 0;
        if (currentSprite.image != null)
        {
            // clip to the frame and restore the previous clip afterwards
            currentSprite.clipX = g.getClipX();
            currentSprite.clipY = g.getClipY();
            currentSprite.clipHeight = g.getClipHeight();
            currentSprite.clipWidth = g.getClipWidth();
            // Clipping to the frame's size at (x, y) and drawing the whole image shifted left by
            // rect[0] shows only that frame; for frame 1 with 64-pixel frames, the image is drawn
            // at x - 64.
            g.setClip(x, y, currentSprite.rect[2], currentSprite.rect[3]);
            currentSprite.savedX = currentSprite.rect[0];
            currentSprite.savedY = currentSprite.rect[1];
            g.drawImage(currentSprite.image, x - currentSprite.rect[0], y - currentSprite.rect[1], Graphics.TOP | Graphics.LEFT);
            // Restoring the caller's clip keeps later drawing from being confined to the frame.
            g.setClip(currentSprite.clipX, currentSprite.clipY, currentSprite.clipWidth, currentSprite.clipHeight);
            currentSprite.rect[0] = currentSprite.savedX;
            currentSprite.rect[1] = currentSprite.savedY;
        }
    }
    public final void advance()
	{
		if (currentFrame == -1)
        {
			return;
        }
        // The counter is compared before it is incremented, so with frameDelay 3 the frame changes
        // on the fourth call and the counter then restarts at 0.
        if (tickCounter++ >= frameDelay)
        {
            currentFrame++;
            tickCounter = 0;
            if (looping)
            {
                // Wrapping past the last frame counts one loop; if loopLimit is not -1 and the
                // count is above it, the run ends at -1.
                if (currentFrame >= frameTotal)
                {
                    // all done looping
                    if (loopLimit != -1 && loopCount > loopLimit)
                    {
                        setLooping(false);
                        currentFrame = -1;
                        return;
                    }
                    loopCount++;
                }
                // The modulo wraps frame 2 back to 0.
                currentFrame = (byte)(currentFrame % frameTotal);
            }
            else
            {
                // Without looping, stepping past the last frame sets -1, and advance then does
                // nothing more.
                if (currentFrame >= frameTotal)
                {
                    currentFrame = -1;
                }
            }
        }
	}
}
