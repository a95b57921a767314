package de.obvara.cwt.font.truetype;

import de.obvara.tools.randomaccess.IRandomAccess;
import de.obvara.tools.randomaccess.RandomAccessByteArray;

/**
 * A table of a TrueType font: its four character tag and its data.
 */
public class TTTable {

	private byte[] data;

	private final String tag;

	public TTTable(String tag, byte[] data) {
		super();
		this.tag = tag;
		this.data = data;
	}

	/**
	 * @return the data of the table (as it will be written)
	 */
	public byte[] getData() {
		// This is the array itself, so changes to it change what is written.
		return data;
	}

	public long getLength() {
		return getData().length;
	}

	/**
	 * @return the data for reading
	 */
	public IRandomAccess getRandomAccess() {
		return new RandomAccessByteArray(getData());
	}

	public String getTag() {
		return tag;
	}

	protected void setData(byte[] data) {
		this.data = data;
	}

	/**
	 * Read an unsigned 16 bit value at <code>offset</code>.
	 */
	static int u16(byte[] data, int offset) {
		// Big-endian; masking with 0xFF keeps bytes 0x80..0xFF from turning negative.
		return ((data[offset] & 0xFF) << 8) | (data[offset + 1] & 0xFF);
	}

	/**
	 * Read an unsigned 32 bit value at <code>offset</code>.
	 */
	static long u32(byte[] data, int offset) {
		return ((long) u16(data, offset) << 16) | u16(data, offset + 2);
	}

	/**
	 * Writes the low 16 bits big-endian; higher bits are dropped.
	 */
	static void put16(byte[] data, int offset, int value) {
		data[offset] = (byte) (value >> 8);
		data[offset + 1] = (byte) value;
	}

	/**
	 * Writes the low 32 bits big-endian; higher bits are dropped.
	 */
	static void put32(byte[] data, int offset, long value) {
		put16(data, offset, (int) (value >> 16));
		put16(data, offset + 2, (int) value);
	}

	@Override
	public String toString() {
		return "TTTable[" + tag + ", " + getLength() + " bytes]";
	}

}
