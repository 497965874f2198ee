/*
 * Reads the song table from the /list.bin resource into an array of SpriteState and, for each
 * entry, writes a copy of its fields as a new record in the DJ_SongsInfo record store. The
 * resource holds a short count followed, per song, by seven shorts and a UTF string that is read
 * and dropped. After a song is stored, its frames field is changed in memory, so the returned
 * array and the stored records differ. A failed read ends the loop and returns the array as filled
 * so far.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.rms.RecordStore;

public final class DefaultSongs
{
    private InputStream stream = null;
    private DataInputStream dataIn = null;
    private SpriteState[] song = null;
	public final SpriteState[] loadSongs()
	{
		SpriteState Song;
		stream = getClass().getResourceAsStream("/list.bin");
        dataIn = new DataInputStream(stream);
        try
        {
            short size = dataIn.readShort();
            song = new SpriteState[size];
            for (int i = 0; i < song.length; i++)
            {
                song[i] = new SpriteState(0, 0, 0, false, 3, 0, 0, 0, 0, 1);
                song[i].offsetY        = dataIn.readShort();
                // speed starts equal to offsetY, since both come from the same short.
                song[i].speed          = song[i].offsetY;
                short frames           = dataIn.readShort();
                song[i].frames 	       = frames;
                // A positive frame count marks the song as flipped; zero or a negative count
                // clears it.
                if (frames > 0)
                {
                    song[i].flipped    = true;
                }
                else
                {
	                song[i].flipped    = false;
                }
                song[i].hp             = dataIn.readShort();
                song[i].damage          = dataIn.readShort();
                song[i].score          = dataIn.readShort();
                song[i].bestScore          = dataIn.readShort();
                song[i].loopCount          = dataIn.readShort();
                // The trailing string is read only so that the stream stays lined up with the next
                // entry.
                dataIn.readUTF();
 
                Song = song[i];
                if (Song != null)
        		{
        			try
        			{		
        				RecordStore rs = RecordStore.openRecordStore("DJ_SongsInfo", true);
        				ByteArrayOutputStream out = new ByteArrayOutputStream();
        				DataOutputStream dataOut = new DataOutputStream(out);
        				dataOut.writeInt(Song.offsetY);
        				dataOut.writeInt(Song.speed);
        				// The stored frame value is the raw count for flipped songs and 0
        				// otherwise; in memory a count of 4 becomes 6, while an unflipped song
        				// gets 5.
        				if (Song.flipped)
        				{
        					dataOut.writeInt(Song.frames);
        					Song.frames += 2;
        				}
        				else
        				{
        					dataOut.writeInt(0);
        					Song.frames  = 5;
        				}
        				dataOut.writeInt(Song.hp);
        				dataOut.writeInt(Song.damage);
        				dataOut.writeInt(Song.score);
        				dataOut.writeInt(Song.bestScore);
        				dataOut.writeInt(Song.loopCount);
        				byte[] bytes = out.toByteArray();
        				// Every call appends new records; nothing is cleared or reused. The record
        				// ID is kept in recordId.
        				Song.recordId = rs.addRecord(bytes, 0, bytes.length);
        				rs.closeRecordStore();
                        dataOut.close();
                        out.close();
        			}
        			catch (Exception e) 
        			{

        			} 			
        		}
            }
            dataIn.close();
        }
        catch (IOException e)
        {
        	
        }
 
        // After an IOException, entries past the failing read stay null in the returned array.
        return song;
	}
}
