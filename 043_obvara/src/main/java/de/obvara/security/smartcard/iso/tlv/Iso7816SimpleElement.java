package de.obvara.security.smartcard.iso.tlv;

import de.obvara.tools.tlv.common.SimpleElement;
import de.obvara.tools.tlv.common.TlvInputStream;
import de.obvara.tools.tlv.common.TlvTemplate;

import java.io.IOException;

/**
 * A {@link de.obvara.tools.tlv.common.TlvElement} in the SIMPLE-TLV encoding
 * of ISO/IEC 7816-4 (clause 5.2.1): one tag byte (0x01 .. 0xFE), the length in
 * one byte (0 .. 254) or as 0xFF followed by two bytes (0 .. 65535), then the
 * value.
 */
public class Iso7816SimpleElement extends SimpleElement {

	/**
	 * Parse the first SIMPLE-TLV element in {@code length} bytes of
	 * {@code bytes} from {@code offset}.
	 * 
	 * @param bytes
	 * @param offset
	 * @param length
	 * @return The element or null if there is no data
	 * @throws IOException
	 *             If the data is no valid SIMPLE-TLV encoding
	 */
	public static Iso7816SimpleElement parseElement(byte[] bytes, int offset,
			int length) throws IOException {
		// Null data gives null, as does an empty range.
		if (bytes == null) {
			return null;
		}
		Iso7816SimpleInputStream is = new Iso7816SimpleInputStream(bytes,
				offset, length);
		return (Iso7816SimpleElement) is.readElement();
	}

	/**
	 * Parse all SIMPLE-TLV elements in {@code length} bytes of {@code bytes}
	 * from {@code offset}.
	 */
	public static TlvTemplate parseTemplate(byte[] bytes, int offset,
			int length) throws IOException {
		// Null data gives an empty template, not an error.
		if (bytes == null) {
			return new TlvTemplate();
		}
		return new TlvTemplate(new Iso7816SimpleInputStream(bytes, offset,
				length));
	}

	/**
	 * An element with a value of the single byte {@code value}.
	 */
	public Iso7816SimpleElement(int identifier, byte value) {
		// The single byte becomes a one-element value array.
		this(identifier, new byte[] { value });
	}

	public Iso7816SimpleElement(int identifier, byte[] value) {
		// checkTag runs as the argument to super, so an invalid tag fails before the superclass is
		// constructed.
		super(checkTag(identifier), value);
		// 0xFFFF is the largest length the three-byte form FF xx xx can hold.
		if (value != null && value.length > 0xffff) {
			throw new IllegalArgumentException("SIMPLE-TLV value too long (" //$NON-NLS-1$
					+ value.length + ")"); //$NON-NLS-1$
		}
	}

	public Iso7816SimpleElement(int identifier, byte[] buffer, int offset,
			int length) {
		super(checkTag(identifier), buffer, offset, length);
	}

	private static int checkTag(int identifier) {
		// Only identifiers fitting one byte pass; the reader rejects tags 0x00 and 0xFF
		// separately.
		if (identifier < 0 || identifier > 0xff) {
			throw new IllegalArgumentException("invalid SIMPLE-TLV tag 0x" //$NON-NLS-1$
					+ Integer.toHexString(identifier));
		}
		return identifier;
	}

	@Override
	protected TlvInputStream createInputStream(byte[] bytes, int offset,
			int length) {
		return new Iso7816SimpleInputStream(bytes, offset, length);
	}
}
