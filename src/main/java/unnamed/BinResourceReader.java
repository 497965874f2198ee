package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;

/**
 * The chart of one chapter and level, read from "/<chapter>_<level>.bin": a byte with the frames
 * between beat slots, a byte with the pixels a note falls each frame, then one byte per slot to the
 * end of the file: 0 for no note, 1 to 3 for a note in that lane.
 */
public final class BinResourceReader
{
    public static byte framesPerSlot = 1;
    public byte fallStep = 1;
    /**
     * The number of notes in the chart.
     */
    public short noteCount = 0;
    private byte[] slots = new byte[0];
    private int position = 0;

    public final void load(int chapter, int level)
    {
        try
        {
            DataInputStream in = new DataInputStream(getClass().getResourceAsStream("/" + chapter + "_" + level + ".bin"));
            framesPerSlot = in.readByte();
            this.fallStep = in.readByte();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int slot = in.read(); slot >= 0; slot = in.read())
            {
                out.write(slot);
            }
            in.close();
            this.slots = out.toByteArray();
        }
        catch (Exception e)
        {
        }
        this.position = 0;
        this.noteCount = 0;
        for (int i = 0; i < this.slots.length; i++)
        {
            if (this.slots[i] > 0)
            {
                this.noteCount++;
            }
        }
    }

    /**
     * The next slot, or -1 at the end of the chart and after close.
     */
    public final byte read()
    {
        if (this.position >= this.slots.length)
        {
            return -1;
        }
        return this.slots[this.position++];
    }

    public final void close()
    {
        this.position = this.slots.length;
    }
}
