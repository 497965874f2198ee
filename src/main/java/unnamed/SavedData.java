/*
 * Stores small game settings and per-song records in MIDP record stores, one named store per item.
 * Every method opens its store with creation enabled, touches record 1 (or records 1..n for
 * songs), closes the store and swallows any exception. A read that fails or finds an empty store
 * therefore returns the method's default. Savers add record 1 when the store is empty and
 * overwrite it otherwise. Readers parse the same layout with DataInputStream, so a writer and its
 * reader must keep field order and sizes in step.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public final class SavedData {

	public static final int readPay() {
		byte result = 0;

		try {
			RecordStore rs = RecordStore.openRecordStore("DJ_Pay", true);

			if (rs.getNumRecords() > 0) {
				// Recupero i byte dal recordstore
				byte[] data = rs.getRecord(1);
				// Only the first byte matters; an empty record throws, and the catch leaves 0.
				result = data[0];
			}

			rs.closeRecordStore();
		} catch (Exception e) {
		}

		return result;
	}

	public static final boolean readNoEnemy() {
		boolean result = false;

		try {
			RecordStore rs = RecordStore.openRecordStore("DJ_NoEnemy", true);

			if (rs.getNumRecords() > 0) {
				// Recupero i byte dal recordstore
				byte[] data = rs.getRecord(1);
				DataInputStream input = new DataInputStream(new ByteArrayInputStream(data));
				// Returns true when the first byte is non-zero.
				result =  input.readBoolean();
				input.close();
			}

			rs.closeRecordStore();
		} catch (Exception e) {
		}

		return result;
	}

	public static final void saveDiyKey(int[] keys) {
		try {
			RecordStore rs = RecordStore.openRecordStore("DJ_DiyKey", true);

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);

			for(int i = 0; i < keys.length; i++){
				// Each key takes four big-endian bytes, so three keys make a 12-byte record;
				// readDiyKey reads back only the first three.
				dos.writeInt(keys[i]);
			}

			byte[] data = baos.toByteArray();

			if (rs.getNumRecords() == 0) {
				rs.addRecord(data, 0, data.length);
			} else {
				rs.setRecord(1, data, 0, data.length);
			}

			rs.closeRecordStore();
			dos.close();
			baos.close();
		} catch (Exception e) {
		}
	}

	public static final int[] readDiyKey() {
		// The defaults are the character codes of '4', '5' and '6', that is 52, 53 and 54.
		int[] result = new int[]{'4','5','6'};

		try {
			RecordStore rs = RecordStore.openRecordStore("DJ_DiyKey", true);

			if (rs.getNumRecords() > 0) {
				// Recupero i byte dal recordstore
				byte[] data = rs.getRecord(1);

				DataInputStream input = new DataInputStream(new ByteArrayInputStream(data));
				// A record shorter than 12 bytes throws mid-loop, which keeps the keys read so far
				// and the defaults for the rest.
				for (int i = 0; i < result.length; i++) {
					result[i] = input.readInt();
				}
				input.close();
			}

			rs.closeRecordStore();
		} catch (Exception e) {
		}

		return result;
	}

	public static final byte readVolume() {
		// Returns 3 when nothing is stored or the read fails.
		byte result = 3;

		try {
			RecordStore rs = RecordStore.openRecordStore("DJ_Volume", true);

			if (rs.getNumRecords() > 0) {
				// Recupero i byte dal recordstore
				byte[] data = rs.getRecord(1);
				result = data[0];
			}

			rs.closeRecordStore();
		} catch (Exception e) {
		}

		return result;
	}



	public static final SpriteState[] readSongsInfo() {
		SpriteState[] result = null;

		try {
			RecordStore rs = RecordStore.openRecordStore("DJ_SongsInfo", true);

			if (rs.getNumRecords() > 0) {
				// Holds one entry per record, each 32 bytes: eight big-endian ints in the order
				// saveSongInfo writes them. If any read throws, the catch returns this array with
				// the remaining entries null.
				result = new SpriteState[rs.getNumRecords()];
				byte[] data = null;
				for (int i = 0; i < rs.getNumRecords(); i++) {

					result[i] = new SpriteState(0, 0, 0, false, 3, 0, 0, 0, 0, 1);
					result[i].recordId = i + 1;
					// Record ids are taken to run 1..n without gaps. recordId keeps the id so
					// saveSongInfo writes back to the same record.
					data = rs.getRecord(result[i].recordId);

					DataInputStream input = new DataInputStream(new ByteArrayInputStream(data));
					result[i].offsetY = input.readInt();
					result[i].speed = input.readInt();

					int snake = input.readInt();

					// A positive third field means flipped, with frames = field + 2 (4 gives 6);
					// zero or a negative value gives frames 5, unflipped.
					if (snake > 0) {
						result[i].frames = snake + 2;
						result[i].flipped = true;
					} else {
						result[i].frames = 5;
						result[i].flipped = false;
					}

					result[i].hp = input.readInt();
					result[i].damage = input.readInt();
					result[i].score = input.readInt();
					result[i].bestScore = input.readInt();
					result[i].loopCount = input.readInt();
					input.close();
				}

 				rs.closeRecordStore();
			} else {
				rs.closeRecordStore();

				// An empty store falls back to DefaultSongs, which adds a record for each song.
				DefaultSongs ds = new DefaultSongs();
				result = ds.loadSongs();
				ds = null;
			}
		} catch (Exception e) {
		}

		return result;
	}

	public static final void saveSongInfo(SpriteState data) {
		if (data == null) {
			return;
		}
		try {
			RecordStore rs = RecordStore.openRecordStore("DJ_SongsInfo", true);

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);

			dos.writeInt(data.offsetY);
			dos.writeInt(data.speed);
			// Reverses the decoding in readSongsInfo. Flipped stores frames - 2, so frames 6 saves
			// as 4; unflipped stores 0, which reads back as frames 5 whatever frames held.
			if (data.flipped) {
				dos.writeInt(data.frames - 2);
			} else {
				dos.writeInt(0);
			}
			dos.writeInt(data.hp);
			dos.writeInt(data.damage);
			dos.writeInt(data.score);
			dos.writeInt(data.bestScore);
			dos.writeInt(data.loopCount);

			byte[] result = baos.toByteArray();

			// setRecord only replaces an existing id and never adds one. An unknown recordId lands
			// in the catch and nothing is saved.
			rs.setRecord(data.recordId, result, 0, result.length);

			rs.closeRecordStore();
			dos.close();
			baos.close();
		} catch (Exception e) {
		}
	}

	public static final void saveSms(byte[] data) {
		try {
			RecordStore rs = RecordStore.openRecordStore("DJ_SMS", true);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);

			for(int i = 0; i < data.length; i++){
				// Writes one byte per element, so the record is exactly data.length bytes long,
				// while readSms reads 18 bytes.
				dos.writeByte(data[i]);
			}

			byte[] result = baos.toByteArray();

			if (rs.getNumRecords() == 0) {
				rs.addRecord(result, 0, result.length);
			} else {
				rs.setRecord(1, result, 0, result.length);
			}

			rs.closeRecordStore();
			dos.close();
			baos.close();
		} catch (Exception e) {
		}
	}

	public static final byte[] readSms() {
		// Eighteen-byte default. A shorter stored record throws partway, keeping the bytes read so
		// far over these defaults.
		byte[] result = new byte[] { 0, 100, 100, 100, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

		try {
			RecordStore rs = RecordStore.openRecordStore("DJ_SMS", true);
			if (rs.getNumRecords() > 0) {
				// Recupero i byte dal recordstore
				byte[] data = rs.getRecord(1);

				DataInputStream input = new DataInputStream(new ByteArrayInputStream(data));
				for (int i = 0; i < result.length; i++) {
					result[i] = input.readByte();
				}
				input.close();
			}

			rs.closeRecordStore();
		} catch (Exception e) {
		}

		return result;
	}

	public static final void saveHasTry(byte data){
		try
		{
		    RecordStore rs = RecordStore.openRecordStore("DJ_HasTry", true);
		    ByteArrayOutputStream baos = new ByteArrayOutputStream();
		    DataOutputStream dos = new DataOutputStream(baos);

		    // Writes a single-byte record, which readHasTry reads back.
		    dos.writeByte(data);

		    byte[] result = baos.toByteArray();

		    if(rs.getNumRecords()==0){
		    	rs.addRecord(result, 0, result.length);
		    } else {
		    	rs.setRecord(1,result,0,result.length);
		    }

		    rs.closeRecordStore();
		    dos.close();
		    baos.close();
		}
		catch (Exception e)
		{
		}
	}

	public static final byte readHasTry() {
		byte result = 0;
		try {
			RecordStore rs = RecordStore.openRecordStore("DJ_HasTry", true);

			if (rs.getNumRecords() > 0) {
				// Recupero i byte dal recordstore
				byte[] data = rs.getRecord(1);
				 DataInputStream input = new DataInputStream(new ByteArrayInputStream(data));
				 result = input.readByte();
				 input.close();
			}

			rs.closeRecordStore();
		} catch (Exception e) {
		}

		return result;
	}

	public static final byte readSmsTry() {
		byte result = 0;

		try {

			RecordStore rs = RecordStore.openRecordStore("DJ_SMS_Try", true);

			if (rs.getNumRecords() > 0) {
				// Recupero i byte dal recordstore
				byte[] data = rs.getRecord(1);
				// Reads the first byte of record 1 in its own store; returns 0 when the store is
				// empty or the read fails.
				result = data[0];
			}

			rs.closeRecordStore();
		} catch (Exception e) {
		}

		return result;
	}

}
