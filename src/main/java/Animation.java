/*
 * Loads animation sets from a packed binary resource, then steps and draws them. loadAll reads an
 * offset header, parses only the requested animations with readFrom and skips the rest. It then
 * reads only the sprites those animations reference. A caller keeps an action's key and tick in a
 * two-short position array, advances it with updateFrame, draws the current key's frame with draw
 * and asks getBounds for its body or attack box. Sprite pieces resolve through findSprite into the
 * static sprites array.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class Animation {
	public short count;
	protected short[] ids;
	private short[][] partIndices;
	protected short[][] subIds;
	private short rangeCount;
	protected int[] values;

	private short polyCount;
	protected byte[] vertexData;
	protected byte[] flagData;
	protected short[] polyStarts;

	private short pieceCount;
	protected int[] pieceTable;

	private short boxCount;
	private byte[] boxData;
	protected byte[] boxFlags;
	protected short[] boxOffsets;

	private short edgeCount;
	protected short[] edgeData;
	private short lineCount;
	private short outlineCount;
	protected short[] lineData;
	protected short[] outlineData;

	private short keyCount;
	private byte[] keyData;
	protected short[] partSortIdx;
	protected short[] extra;
	public static SpriteData[] sprites;

	/**
	 * Drops the bulk arrays but keeps ids, polyStarts and boxOffsets. After this, updateFrame,
	 * getBounds and draw reach null arrays, so it belongs after the animation's last use.
	 */
	public final void clear() {
		this.values = null;
		this.vertexData = null;
		this.flagData = null;
		this.pieceTable = null;
		this.boxData = null;
		this.boxFlags = null;
		this.edgeData = null;
		this.lineData = null;
		this.outlineData = null;
		this.keyData = null;
	}

	/**
	 * Reads one record in a fixed order, from sprite ids through the key block of five bytes per
	 * entry. loadAll skips unwanted records by byte offset, so this has to consume exactly one
	 * record's bytes or every later read is misaligned.
	 */
	private void readFrom(DataInputStream stream) throws IOException {
		this.count = stream.readShort();
		this.ids = new short[this.count];
		this.partIndices = new short[this.count][];
		this.subIds = new short[this.count][];
		this.partSortIdx = new short[this.count];
		for (int n = 0; n < this.count; n++) {
			this.ids[n] = stream.readShort();
			// partSortIdx starts as a copy of ids, so findSprite maps each id to the sprites slot
			// of the same number.
			this.partSortIdx[n] = this.ids[n];
		}
		for (int n = 0; n < this.count; n++) {
			short partCount = stream.readShort();
			this.partIndices[n] = new short[partCount];
			for (int i = 0; i < partCount; i++) {
				this.partIndices[n][i] = stream.readShort();
			}
		}
		for (int n = 0; n < this.count; n++) {
			byte subCount = stream.readByte();
			this.subIds[n] = new short[subCount];
			for (int i = 0; i < subCount; i++) {
				this.subIds[n][i] = stream.readShort();
			}
		}
		
		this.rangeCount = stream.readShort();
		this.values = new int[this.rangeCount];
		for (int n = 0; n < this.rangeCount; n++) {
			this.values[n] = stream.readInt();
		}
		
		this.polyCount = stream.readShort();
		// Two bytes per frame: the body-box and attack-box indices that getBounds reads.
		this.vertexData = new byte[this.polyCount << 1];
		stream.readFully(this.vertexData);
		this.flagData = new byte[this.polyCount];
		stream.readFully(this.flagData);
		// One more start than frames, so frame f's pieces end where frame f + 1's begin.
		this.polyStarts = new short[this.polyCount + 1];
		for (int n = 0; n < this.polyStarts.length; n++) {
			this.polyStarts[n] = stream.readShort();
		}
		
		this.pieceCount = stream.readShort();
		this.pieceTable = new int[this.pieceCount];
		for (int n = 0; n < this.pieceCount; n++) {
			this.pieceTable[n] = stream.readInt();
		}
		
		this.boxCount = stream.readShort();
		this.boxData = new byte[this.boxCount];
		stream.readFully(this.boxData);
		this.boxFlags = new byte[this.boxCount];
		stream.readFully(this.boxFlags);
		this.boxOffsets = new short[this.boxCount + 1];
		for (int n = 0; n < this.boxOffsets.length; n++) {
			this.boxOffsets[n] = stream.readShort();
		}

		this.edgeCount = stream.readShort();
		this.edgeData = new short[this.edgeCount << 1];
		for (int i = 0; i < this.edgeData.length; i++) {
			this.edgeData[i] = stream.readShort();
		}
		this.lineCount = stream.readShort();
		this.outlineCount = stream.readShort();
		this.lineData = new short[this.lineCount << 2];
		this.outlineData = new short[this.outlineCount << 2];
		for (int n = 0; n < this.lineData.length; n++) {
			this.lineData[n] = stream.readShort();
		}
		for (int n = 0; n < this.outlineData.length; n++) {
			this.outlineData[n] = stream.readShort();
		}
		
		this.keyCount = stream.readShort();
		this.keyData = new byte[this.keyCount * 5];
		stream.readFully(this.keyData);
		
		if (this.extra == null) {
			this.extra = new short[this.count];
		}
		
		final short[] array = new short[this.count];
		System.arraycopy(this.extra, 0, array, 0, this.count);
	}

	/**
	 * The renderer reads the fields so: action a runs over the keys boxOffsets[a] to
	 * boxOffsets[a + 1] - 1, with boxFlags[a] its flags; key k shows frame edgeData[2k] for
	 * edgeData[2k + 1] ticks; frame f is drawn from the pieces polyStarts[f] to
	 * polyStarts[f + 1] - 1 of pieceTable, each (sprite id << 16) | (x offset & 0xFF) << 8 |
	 * (y offset & 0xFF), and its body and attack boxes are the four shorts {left, top, right,
	 * bottom} at box vertexData[2f] of lineData and box vertexData[2f + 1] of outlineData.
	 */
	public final void updateFrame(short action, short[] position) {
		// Shift binds looser than +, so this reads edgeData[(boxOffsets[action] + key) * 2 + 1],
		// the current key's tick count. With 3 keys of 3 ticks each, position goes (0,1), (0,2),
		// (1,0) and wraps to (0,0) after key 2's third tick. A count of 0 or 1 advances the key on
		// every call.
		if (++position[1] >= this.edgeData[(this.boxOffsets[action] + position[0] << 1) + 1]) {
			position[1] = 0;
			if (++position[0] >= this.boxOffsets[action + 1] - this.boxOffsets[action]) {
				position[0] = 0;
			}
		}
	}

	/**
	 * type 1 the body box, type 2 the attack box, in a new array.
	 */
	public final short[] getBounds(byte type, int action, int key) {
		// Uses the same key lookup as updateFrame. The box index from vertexData times 4 gives the
		// box's first short, and only types 1 and 2 pick the frame's own box.
		int frame = this.edgeData[this.boxOffsets[action] + key << 1];
		short[] bounds = new short[4];
		System.arraycopy(type == 1 ? this.lineData : this.outlineData,
				this.vertexData[(frame << 1) + type - 1] << 2, bounds, 0, 4);
		return bounds;
	}

	public final void draw(Graphics g, int action, int key, int x, int y, boolean flip) {
		int frame = this.edgeData[this.boxOffsets[action] + key << 1];
		for (int n = this.polyStarts[frame]; n < this.polyStarts[frame + 1]; n++) {
			int piece = this.pieceTable[n];
			// The low two bytes are signed offsets: the piece 0x0003FE05 draws sprite 3 at x
			// offset -2 and y offset 5.
			findSprite(piece >> 16).draw(g, x, y, (byte) (piece >> 8), (byte) piece, flip);
		}
	}

	/**
	 * The id must be in ids, since a miss leaves index at count and partSortIdx[count] throws.
	 */
	protected final SpriteData findSprite(int id) {
		int index = 0;
		while (index < this.count && this.ids[index] != id) {
			++index;
		}
		return Animation.sprites[this.partSortIdx[index]]; //read sprite at partSortIdx 
	}

	private void markUsed(long[] usedSprites) {
		for (int i = 0; i < this.ids.length; i++) {
			// Sets bit id % 64 of word id / 64, so id 70 sets bit 6 of word 1.
			usedSprites[this.ids[i] / 64] |= 1L << this.ids[i] % 64;
			for (int n = 0; n < this.subIds[i].length; n++) {
				usedSprites[this.subIds[i][n] / 64] |= 1L << this.subIds[i][n] % 64;
			}
		}
	}

	public static Animation[] loadAll(String filepath, int[] indices,
			Animation[] anims, SpriteData[] spriteDataOut) {
		// Any read error is caught below and printed, and the partly filled anims array is still
		// returned.
		final DataInputStream stream = new DataInputStream("".getClass()
				.getResourceAsStream(filepath));
		try {
			final long[] usedSprites = new long[spriteDataOut.length / 64 + 1];
			final short aniCount = stream.readShort();
			final short spCount = stream.readShort();
			final int[] aniOffsets = new int[aniCount + 1];
			for (int n = 0; n < aniOffsets.length; n++) {
				aniOffsets[n] = stream.readInt();
			}
			// Sorted in place, which changes the caller's array, so a single forward pass can
			// match requests in order.
			Animation.sortIndices(indices);
			

			int index = 0;
			for (int n = 0; n < anims.length; n++) {
				// index only moves forward and is clamped at the last entry. For {2, 5}, records 2
				// and 5 are parsed and each other record below aniCount is skipped, and a repeated
				// index is parsed once.
				if (indices.length > 0 && n == indices[index]) {
					 anims[n] = new Animation();
					 anims[n].readFrom(stream);
					 System.out.println("LoadAni >>>>>>>>>>>>> anim[" + n + "]");
					++index;
					if (index >= indices.length - 1) {
						index = indices.length - 1;
					}
				} else if (n < aniCount) {
					stream.skipBytes(aniOffsets[n + 1] - aniOffsets[n]);
				}
			}
			
			// sprite offsets
			final int[] spOffsets = new int[spCount + 1];
			for (int n = 0; n < spOffsets.length; n++) {
				spOffsets[n] = stream.readInt();
			}
			// mark the sprites used by the loaded animations
			for (int n = 0; n < indices.length; n++) {
				anims[indices[n]].markUsed(usedSprites);
				for (int i = 0; i < anims[indices[n]].ids.length; i++) {
					System.out.print("anim[" + indices[n] + "]" + anims[indices[n]].ids[i] + "\n");
				}

				
			}
			
			// Reads sprite n only when a loaded animation uses it and skips its bytes otherwise.
			// It stops at the shorter of spriteDataOut and the file's sprite count.
			for (int n = 0; n < spriteDataOut.length && n < spOffsets.length - 1; n++) {
				if ((usedSprites[n / 64] & 1L << n % 64) != 0L) {
					spriteDataOut[n] = SpriteData.read(stream);
				} else {
					stream.skipBytes(spOffsets[n + 1] - spOffsets[n]);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				stream.close();
			} catch (Exception e) {
			}
		}
		return anims;
	}

	/**
	 * Ascending bubble sort: each pass walks down from the end, so {5, 2, 3} becomes {2, 5, 3} and
	 * then {2, 3, 5}.
	 */
	private static void sortIndices(final int[] array) {
		for (int n = 1; n < array.length; n++) {
			for (int n2 = array.length - 1; n2 >= n; n2--) {
				if (array[n2] < array[n2 - 1]) {
					final int swap = array[n2 - 1];
					array[n2 - 1] = array[n2];
					array[n2] = swap;
				}
			}
		}
	}
}
