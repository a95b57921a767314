package de.obvara.tools.tlv.common;

import java.io.IOException;
import java.util.Arrays;

/**
 * An element of a tag (identifier), length, value encoding. Subclasses give
 * the encoding (BER, SIMPLE, ...).
 */
public abstract class TlvElement {

	private final int identifier;

	private final byte[] buffer;

	private final int offset;

	private final int length;

	/**
	 * An element with the value in {@code length} bytes of {@code buffer} from
	 * {@code offset}; the buffer is not copied.
	 * 
	 * @param identifier
	 * @param buffer
	 * @param offset
	 * @param length
	 */
	protected TlvElement(int identifier, byte[] buffer, int offset, int length) {
		super();
		this.identifier = identifier;
		// A null buffer gives an empty value; offset and length are then 0, whatever was passed.
		this.buffer = buffer == null ? new byte[0] : buffer;
		this.offset = buffer == null ? 0 : offset;
		this.length = buffer == null ? 0 : length;
	}

	/**
	 * An element with {@code value} (empty if null); the array is not
	 * copied.
	 * 
	 * @param identifier
	 * @param value
	 */
	protected TlvElement(int identifier, byte[] value) {
		this(identifier, value, 0, value == null ? 0 : value.length);
	}

	/**
	 * A stream for reading the elements in {@code length} bytes of
	 * {@code bytes} from {@code offset} in the encoding of this element.
	 * 
	 * @param bytes
	 * @param offset
	 * @param length
	 * @return The stream
	 */
	protected abstract TlvInputStream createInputStream(byte[] bytes,
			int offset, int length);

	/**
	 * The complete encoding of this element (identifier, length and value).
	 * 
	 * @return The encoding
	 */
	public abstract byte[] getEncoded();

	/**
	 * The identifier (tag) of this element.
	 * 
	 * @return The identifier
	 */
	public int getIdentifier() {
		return identifier;
	}

	/**
	 * The length of the value.
	 * 
	 * @return The length of the value
	 */
	public int getLength() {
		return length;
	}

	/**
	 * The value parsed as a sequence of elements in the encoding of this
	 * element.
	 * 
	 * @return The template
	 * @throws IllegalArgumentException
	 *             If the value is no valid sequence of elements
	 */
	public TlvTemplate getTemplate() {
		// Parsed anew on each call; the elements read share this element's buffer, so a change to
		// the buffer shows in them too.
		TlvInputStream is = createInputStream(buffer, offset, length);
		try {
			return new TlvTemplate(is);
		} catch (IOException e) {
			throw new IllegalArgumentException("invalid template ("
					+ e.getMessage() + ")", e);
		}
	}

	/**
	 * A copy of the value.
	 * 
	 * @return The value
	 */
	public byte[] getValue() {
		// A copy, so the shared buffer cannot be changed through the result.
		return Arrays.copyOfRange(buffer, offset, offset + length);
	}

	/**
	 * The byte at {@code index} of the value.
	 * 
	 * @param index
	 * @return The byte
	 */
	public byte getValueAt(int index) {
		// Checked against the value length, not the buffer, so bytes of the buffer outside the
		// value cannot be reached.
		if (index < 0 || index >= length) {
			throw new IndexOutOfBoundsException(index);
		}
		return buffer[offset + index];
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(Integer.toHexString(identifier));
		sb.append(':');
		for (int i = 0; i < length; i++) {
			// Example: identifier 0x5a with the value 01 ff gives "5a:01ff"; the identifier has no
			// leading zeros.
			sb.append(String.format("%02x", buffer[offset + i] & 0xff)); //$NON-NLS-1$
		}
		return sb.toString();
	}
}
