package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

/**
 * A dancer made of parts cut from one image. The data file holds shorts: the rect count, then x,
 * y, width and height of each rect; the sprite count, then each sprite record as its length
 * followed by its values; the action count, then each action record the same way. DanceGameScreen
 * reads the records: a sprite keeps its part count at index 1 and four values per part from index
 * 8, an action keeps its frame count at index 1, its draw flag at index 3 and a sprite index and
 * hold time per frame from index 4.
 */
public final class SpriteSheetLoader
{
    public Image image = null;
    public short[] rects = null;
    public short[][] sprites = null;
    public short[][] actions = null;
    /**
     * The frame shown once the level is over, and the action frame with its tick counter.
     */
    public int idleFrame = 0;
    public byte actionFrame = 0;
    public int frameTicks = 0;

    public SpriteSheetLoader(String dataPath, String imagePath)
    {
        this.image = MainCanvas.loadImage(imagePath);
        try
        {
            DataInputStream in = new DataInputStream(getClass().getResourceAsStream(dataPath));
            this.rects = new short[in.readShort() * 4];
            for (int i = 0; i < this.rects.length; i++)
            {
                this.rects[i] = in.readShort();
            }
            this.sprites = readRecords(in);
            this.actions = readRecords(in);
            in.close();
        }
        catch (Exception e)
        {
        }
    }

    private static short[][] readRecords(DataInputStream in) throws Exception
    {
        short[][] records = new short[in.readShort()][];
        for (int i = 0; i < records.length; i++)
        {
            records[i] = new short[in.readShort()];
            for (int j = 0; j < records[i].length; j++)
            {
                records[i][j] = in.readShort();
            }
        }
        return records;
    }
}
