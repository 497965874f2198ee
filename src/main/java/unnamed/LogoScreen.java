/*
 * Shows up to four logo images in turn on a white screen, then switches the canvas to the menu
 * screen. load tries /logo1.png through /logo4.png, keeps the images that load packed at the front
 * of logos and counts them in logoCount. update moves logoIndex on after each image's tick budget
 * runs out, and any key press ends the sequence early.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LogoScreen 
extends Screen
{
    private boolean finished = false;
    private Image[] logos;
    private byte logoIndex;
    private int logoCount = 0;
    private int frameTicks = 0;
    private static int[] frameDurations = new int[] {15, 15, 15, 15};
    private int[] scaledDurations = new int[4];
    

 	public final void load()
 	{
        try
    	{    		
    		for (int i = 0; i < 4; i++)
    		{
    			// Each budget is 15 * 15 / 10 = 22 ticks, which is about 1.45 seconds at the
    			// canvas's 66 ms frame period.
    			scaledDurations[i] = 15 * frameDurations[i] / 10;
    		}

	        this.logoIndex = 0;
	        logos = new Image[4];
	        for (int i = 0; i < 4; i++)
	        {
	        	logos[i] = null;
	        	try
	        	{
	        		// Image.createImage throws when a file is missing, so that image is skipped
	        		// and the later ones move down a slot.
	        		logos[this.logoCount] = Image.createImage("/logo" + (i + 1) + ".png");
	                if (logos[this.logoCount] != null)
	                {
	                	this.logoCount++;
	                }
	        	}
	        	catch (Exception e)
	        	{	        		
	        	}
	        }
	        this.frameTicks = 0;
	        this.finished = false;

    	}
    	catch (Exception e)
    	{
    		
    	}
 	}

    public final void update()
    {
        // The switch happens on the update after finished is set, so an index past the last image
        // is never used to read scaledDurations.
        if (this.finished == true)
        {
            // done with the screen switch states
            this.finished = false;
            canvas.showScreen(canvas.menuScreen);
            return;
        }
        if (++this.frameTicks >= scaledDurations[this.logoIndex])
        {
            // next frame
            this.logoIndex++;
            this.frameTicks = 0;
            if (this.logoIndex >= this.logoCount)
            {
                // last picture
                this.finished = true;
            }
        }
    }

    public final void keyPressed(int keyCode)
    {
        // done with the screen switch states
        this.finished = true;
    }

    public final void paint(Graphics g)
    {
    	g.setClip(0, 0, 240, 320);
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, 240, 320);
        // Once logoIndex is past the last loaded image, only the white background is drawn.
        if (this.logoIndex < this.logoCount)
        {
            g.drawImage(this.logos[this.logoIndex], 120, 160, Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    public final boolean paintMenu(Graphics g)
    {
    	// Returning true tells the canvas that this screen drew its own view during a switch to
    	// it.
    	GameState.drawLoading(g);
        return true;
    }

    public final void unload()
    {
    	this.logos = null;
    }
}
