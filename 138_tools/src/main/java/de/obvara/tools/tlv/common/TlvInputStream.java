package de.obvara.tools.tlv.common;

import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;

/**
 * Reads the {@link TlvElement} instances of an encoding from a byte array.
 * Subclasses parse the encoding in {@link #readElement()} with the helpers
 * of this class.
 */
public abstract class TlvInputStream implements Closeable {

	private final byte[] buffer;

	private final int end;

	private int position;

	/**
	 * The caller keeps offset + length within the buffer; readByte and skip check only against
	 * end.
	 */
	protected TlvInputStream(byte[] buffer, int offset, int length) {
		super();
		this.buffer = buffer;
		this.position = offset;
		this.end = offset + length;
	}

	/**
	 * The number of bytes not yet read.
	 * 
	 * @return The number of bytes not yet read.
	 */
	public int available() {
		// Zero when everything has been read; readElement answers null then.
		return end - position;
	}

	@Override
	public void close() throws IOException {
		// nothing to release
	}

	protected byte[] getBuffer() {
		return buffer;
	}

	/**
	 * The position of the next byte in the buffer.
	 * 
	 * @return The position of the next byte
	 */
	protected int getPosition() {
		return position;
	}

	/**
	 * The next byte (0..255).
	 * 
	 * @return The next byte
	 * @throws EOFException
	 *             At the end of the data
	 */
	protected int readByte() throws EOFException {
		if (position >= end) {
			throw new EOFException("unexpected end of TLV data"); //$NON-NLS-1$
		}
		// Masked to 0..255, so the byte 0xff reads as 255 and not -1; the length escape of
		// SimpleInputStream compares with 0xff.
		return buffer[position++] & 0xff;
	}

	/**
	 * The next element, null at the end of the data.
	 * 
	 * @return The next element or null
	 * @throws IOException
	 *             If the data is no valid encoding
	 */
	public abstract TlvElement readElement() throws IOException;

	/**
	 * Skip {@code length} bytes and return their start position.
	 * 
	 * @param length
	 * @return The position of the first skipped byte
	 * @throws EOFException
	 *             If less than {@code length} bytes are left
	 */
	protected int skip(int length) throws EOFException {
		// Negative lengths and lengths past the end are rejected before the position moves, so a
		// failed skip leaves it unchanged.
		if (length < 0 || length > end - position) {
			throw new EOFException("unexpected end of TLV data"); //$NON-NLS-1$
		}
		int start = position;
		position += length;
		return start;
	}
}
