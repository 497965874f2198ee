/*
 * Lays out a string into lines that fit a width and draws a window of them, adding a scroll bar
 * when they do not all fit. setText calls layoutText, which measures each character with
 * Screen.charWidth, stores each line's start and end offsets as pairs in lines, and works out how
 * many lines are visible and the vertical offset. paint then draws the lines from topIdx onward
 * with Screen.drawText. onKey moves topIdx through scroll, which keeps the window inside the text.
 * Each line takes 19 pixels: 18 for the text plus a lineSpacing of 1.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class TextPanel
{
    /**
     * barX is the scroll bar's width and padding is the height of each arrow end; each arrow is
     * two pixels smaller than these, 6 by 5.
     */
    private int barX = 8;
    private int barY;
    private int padding = 7;
    private int barInnerWidth = barX - 2;
    private int barInnerHeight = padding - 2;

    public String text = null;
    private int color;
    private int x, y, width, textWidth, height;
    private boolean scrollEnabled = false;
    private int oy = 0;
    private int align = 0;		
    private int lineSpacing;
    private int topIdx, maxLines;
    private int numLines = 0;
    /**
     * Pairs of offsets: line n runs from lines[2n] up to, but not including, lines[2n + 1].
     */
    private int[] lines = null;
    private int scrollColor1 = 0xFFFFFF;
    private int scrollColor2 = 0xFF0000;
    
    
    private void scroll(boolean up)
    {
        if (up)
        {
            // topIdx stays between 0 and numLines - maxLines; with 10 lines and 4 visible, it
            // stops at 6.
            if (topIdx > 0)
            {
                topIdx--;
            }
        }
        else
        {
            if (topIdx + maxLines < numLines)
            {
                topIdx++;
            }
        }
    }
    
    /**
     * UP scrolls up and DOWN scrolls down. Any other key is ignored.
     */
    public final void onKey(int key)
    {
    	// The key is compared with the Canvas game action constants UP and DOWN.
    	if(key == Canvas.UP) {
    	
                scroll(true);
                return;
            
    	} else {
    		if(key == Canvas.DOWN) {
    		
                scroll(false);
                return;
    		}
    	}
    	   
    }   

    public final void paint(Graphics g)
    {  		
    	g.setClip(0, 0, 240, 320);        
    	g.setColor(this.color);
        int curY = y + oy;
        int curX = 5;
        // Align bit 1 centres the text block within width and then centres each line within
        // textWidth; bit 4 starts lines at x; with neither bit set, lines start at x coordinate 5
        // whatever x is.
        if ((align & 1) != 0)
        {
            curX = x + ((width - textWidth) / 2);
        }
        if ((align & 4) != 0)
        {
            curX = x;
        }
        for (int i = topIdx; i < topIdx + maxLines && i < numLines; i++)
        {
            // paint needs an earlier setText, because it reads text and lines directly.
            String subText = text.substring(lines[i << 1], lines[(i << 1) + 1]);		
        	int cx = 0;
    		for (int j = 0 ; j < subText.length(); j++)
    		{
    			// Each line's width is summed from the same per-character widths used during
    			// layout, so centring matches the wrap.
    			cx += Screen.charWidth(subText.charAt(j));
    		}
    		
    		int subX = curX + (((align & 1) != 0)
                                	?(textWidth-cx)/2
                             		:0);
    		Screen.drawText(g, subText, subX, curY, Graphics.TOP | Graphics.LEFT);
        	
            curY += 18 + lineSpacing;
        }
        if (scrollEnabled && numLines > 0)
        {
            int scrollBarX = x + width + barX - 1;
            int scrollBarY = y;
            int scrollBarHeight = height;
            // Thumb position and size are percentages of the line count: with 10 lines, 4 visible
            // and topIdx 3, thumbTop is 31 and thumbHeight is 40.
            int thumbTop = ((topIdx * 100) / numLines) + 1;
            int thumbHeight = (maxLines * 100) / numLines;
            int barTopX = scrollBarX - barX;
            this.barY = scrollBarHeight;
            g.setClip(0, 0, 240, 320);

            int color = g.getColor();
            g.setColor(scrollColor1);
            g.fillRect(barTopX, scrollBarY, barX, scrollBarHeight);
            g.setColor(scrollColor2);
            int arrowX = barTopX + (barX) / 2;
            StreakEffect.drawArrow(g, arrowX, scrollBarY + 2, barInnerWidth, barInnerHeight, 1);
            StreakEffect.drawArrow(g, arrowX, scrollBarHeight + scrollBarY - 2, barInnerWidth, barInnerHeight, 2);

            int color2 = g.getColor();
            // With height 100, the track between the arrow ends is 86 pixels, so the example thumb
            // starts at y + 7 + 26 and is 34 pixels tall.
            int trackHeight = this.barY - (padding << 1);
            int thumbY = scrollBarY + padding + Math.max(1, thumbTop * trackHeight / 100);
            int th1 = thumbHeight * trackHeight / 100;
            // A thumb that rounds down to zero is still drawn 2 pixels tall, and one taller than
            // the track is cut to the track's height.
            if(th1 == 0)
            {
            	th1 = 2;
            }
            else if(th1 > trackHeight)
            {
            	th1 = trackHeight;
            }
            
            g.setColor(0);
            g.fillRect(barTopX + 1, thumbY, barX - 1 , th1);
            g.setColor(color2);

            g.setColor(scrollColor1);
            // The outline and the two lines drawn padding + 1 from each end separate the arrows
            // from the track.
            g.drawRect(barTopX, scrollBarY, barX, scrollBarHeight);
            g.drawLine(barTopX,
                               scrollBarY + padding + 1,
                               barTopX + barX,
                               scrollBarY + padding + 1);
            g.drawLine(barTopX,
                               scrollBarY + this.barY - padding - 1,
                               barTopX + barX,
                               scrollBarY + this.barY - padding - 1);
            // Puts the graphics colour back to what it was before the scroll bar was drawn.
            g.setColor(color);
        }
    }

    public final void setText(String text, int x, int y, int width, int height, int maxChars, int color, int align, boolean scroll)
    {
        // A first layout at full width decides whether a scroll bar is needed; only if the lines
        // overflow maxLines is the text laid out again, narrowed by barX so the bar fits within
        // the original width.
        this.scrollEnabled = false;
        // try paint without the scroller
        layoutText(text, x, y, width, height, 1, color, align);

        if (this.maxLines < this.numLines)
        {
            // need for the scroller
            this.scrollEnabled = true;
            layoutText(text, x, y, width - barX, height, 1, color, align);
        }
    }

    private void layoutText(String text, int x, int y, int lineWidth, int height, int lines, int color, int align)
    {
        this.text = text;
        this.color = color;
        this.x = x;
        this.y = y;
        this.width = lineWidth;
        this.textWidth = 0;
        this.height = height;		
        this.align = align;
        this.numLines = 0;
        this.topIdx = 0;
        this.lineSpacing = 1;		
        
        // maxLines is how many 19-pixel lines fit; a height under 19 shows no lines.
        this.maxLines = height / 19;
        // Line bounds go into a byte stream first because their count is unknown until the scan
        // ends; they are then read back as ints.
        ByteArrayOutputStream streamOut = new ByteArrayOutputStream();
        DataOutputStream dataOut = new DataOutputStream(streamOut);
        int i = 0;
        int part = 0;
        int start = 0;
        boolean lineBreak = false;
        try
        {
	        // A line ends on \n or \r, on a literal backslash followed by n, or when the summed
	        // glyph widths exceed lineWidth; a line keeps at least one character.
	        while (i < text.length())
	        {
	            // look for a line break character
	            char ch = text.charAt(i);
	            int len = Screen.charWidth(text.charAt(i));
	            lineBreak = ch == '\n' || ch == '\r';
	           	boolean next_break = (text.charAt(i) == '\\' && i + 1 < text.length() && text.charAt(i + 1) == 'n');
                	  
	            if (next_break)
	            {
  	            	lineBreak = true; 
	            }
	
	            part += len;
	              
	            if ((part > lineWidth && i > start) || lineBreak)
	            {            		
	            	dataOut.writeInt(start);//加入line第i行的开始位置
	                if (lineBreak)
	                {
	                    dataOut.writeInt(i);
	                    i++;
	                    if (i < text.length())
	                    {
	                        char next = text.charAt(i);
	                        // A pair of different break characters, such as \r\n, counts as one
	                        // break, while two identical ones, such as \n\n, leave an empty line
	                        // between them.
	                        if (ch != next && (next == '\n' || next == '\r'))
	                        {
	                            i++;
	                        }
	                    }
	                    i = i + (next_break?1:0);//跳过\\n后的n
	                }
	                else
	                {
	                	// The character that did not fit is left to start the next line.
	                	part -= len;
	                    dataOut.writeInt(i);
	                }
	                if (part > textWidth)
	                {
	                    textWidth = part;
	                }
	
	                start = i;
	                part = 0;
	            }
	            else
	            {
	                i++;
	            }
	        }
	        // Text after the last break becomes the final line; text that ends on a break adds no
	        // empty last line.
	        if (part > 0)
	        {
	            // left over
	            dataOut.writeInt(start);
	            dataOut.writeInt(text.length());
	        }
        }
        catch (Exception e) 
        {
        	
		}
        byte[] bytes = streamOut.toByteArray();
        // Each int takes 4 bytes and each line takes two ints, so numLines works out to the byte
        // count divided by 8.
        this.lines = new int[bytes.length / 4];
        DataInputStream dataIn = new DataInputStream(new ByteArrayInputStream(bytes));
        try
        {
        	for (int j = 0; j < (bytes.length / 4); j++)
        	{
        		this.lines[j] = dataIn.readInt();
        	}
        	this.numLines = this.lines.length / 2;
        }
        catch (Exception e)
        {
        	this.lines = null;
        }
        
        int maxNumLines = this.maxLines;
        // Align bit 2 centres the lines vertically using their actual count when it is below
        // maxLines: height 100 with 3 lines gives oy = (100 - 57 + 1) / 2 = 22; otherwise the full
        // window is used, giving 3 for five lines.
        if ((align & 2) != 0)
        {
            if (maxNumLines > numLines)
            {
                maxNumLines = numLines;
            }
        }
        this.oy = ((height - (maxNumLines * 19) + 1) / 2);

        // calculate max width
        if (textWidth == 0 || textWidth > width)
        {
            // textWidth grows only for lines closed by a break or a wrap; when it is still 0, or
            // wider than width, the full width is used.
            textWidth = width;
        }
    }
}
