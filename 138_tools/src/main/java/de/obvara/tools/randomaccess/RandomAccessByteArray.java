package de.obvara.tools.randomaccess;

import java.io.IOException;
import java.util.Arrays;

/**
 * An {@link IRandomAccess} on a byte array in memory. The array grows as
 * needed; {@link #toByteArray()} returns the current content.
 */
public class RandomAccessByteArray extends AbstractRandomAccess {

	/**
	 * The given array is used as it is, not copied, so writes change the caller's array until it
	 * has to grow. Bytes from length on are not content.
	 */
	private byte[] data;

	/**
	 * Size of the content, never more than data.length.
	 */
	private int length;

	private int offset = 0;

	public RandomAccessByteArray(byte[] data) {
		super();
		this.data = data == null ? new byte[0] : data;
		this.length = this.data.length;
	}

	public RandomAccessByteArray(byte[] data, int length) {
		super();
		this.data = data == null ? new byte[0] : data;
		this.length = Math.min(length, this.data.length);
	}

	@Override
	public void close() throws IOException {
		flush();
	}

	private void ensureCapacity(int capacity) {
		if (capacity > data.length) {
			// Grows to at least double, so a run of small writes copies the array only a few
			// times. For example, 10 bytes asked to hold 12 grow to 20. An empty array grows to
			// exactly the capacity asked for.
			int newCapacity = Math.max(capacity, data.length * 2);
			data = Arrays.copyOf(data, newCapacity);
		}
	}

	@Override
	public void flush() throws IOException {
		// nothing buffered
	}

	@Override
	public long getLength() {
		return length;
	}

	@Override
	public long getOffset() {
		return offset;
	}

	@Override
	public boolean isReadOnly() {
		return false;
	}

	@Override
	public int read() {
		if (offset >= length) {
			return -1;
		}
		// The mask makes bytes 0x80..0xff come back as 128..255, so they can't be mistaken for -1
		// at the end.
		return data[offset++] & 0xff;
	}

	@Override
	public int read(byte[] buffer, int start, int numBytes) {
		if (offset >= length) {
			return -1;
		}
		int count = Math.min(numBytes, length - offset);
		System.arraycopy(data, offset, buffer, start, count);
		offset += count;
		return count;
	}

	@Override
	public void seek(long newOffset) throws IOException {
		if (newOffset < 0) {
			throw new IOException("negative offset"); //$NON-NLS-1$
		}
		// The offset must fit an int because it indexes the array.
		if (newOffset > Integer.MAX_VALUE) {
			throw new IOException("offset too large"); //$NON-NLS-1$
		}
		this.offset = (int) newOffset;
	}

	@Override
	public void setLength(long newLength) {
		int tempLength = (int) newLength;
		ensureCapacity(tempLength);
		if (tempLength > length) {
			// After a shrink the old bytes are still in the array, so growing again must clear
			// them.
			Arrays.fill(data, length, tempLength, (byte) 0);
		}
		length = tempLength;
		if (offset > length) {
			offset = length;
		}
	}

	/**
	 * A copy of the current content.
	 * 
	 * @return The current content
	 */
	public byte[] toByteArray() {
		// Returns a copy, so later writes and changes by the caller don't affect each other.
		return Arrays.copyOf(data, length);
	}

	@Override
	public void write(byte[] buffer, int start, int numBytes) {
		int end = offset + numBytes;
		ensureCapacity(end);
		// A seek past the end leaves a gap that must read as zeros. For example, with length 4 and
		// offset 10, writing 2 bytes zeroes bytes 4..9 and gives length 12.
		if (offset > length) {
			Arrays.fill(data, length, offset, (byte) 0);
		}
		System.arraycopy(buffer, start, data, offset, numBytes);
		offset = end;
		if (end > length) {
			length = end;
		}
	}

	@Override
	public void write(int b) {
		write(new byte[] { (byte) b }, 0, 1);
	}
}
