package de.obvara.security.smartcard.iso.tlv;

import de.obvara.tools.tlv.common.TlvElement;
import de.obvara.tools.tlv.common.TlvInputStream;

import java.io.IOException;

/**
 * Reads {@link Iso7816BerElement} instances (BER-TLV of ISO/IEC 7816-4).
 * <p>
 * Bytes 0x00 and 0xFF before, between and after elements are padding and are
 * skipped (ISO/IEC 7816-4, 5.2.2.1). Tags may have more than one byte (first
 * byte with all low five bits set, then bytes with bit 8 set up to the last
 * one). The indefinite length form (0x80) is not allowed in ISO/IEC 7816 and
 * is rejected.
 */
public class Iso7816BerInputStream extends TlvInputStream {

	public Iso7816BerInputStream(byte[] buffer, int offset, int length) {
		super(buffer, offset, length);
	}

	public Iso7816BerInputStream(byte[] buffer) {
		this(buffer, 0, buffer.length);
	}

	@Override
	public TlvElement readElement() throws IOException {
		// skip padding
		while (available() > 0) {
			// Peeks without consuming, so the first non-padding byte is still there for readTag.
			int b = getBuffer()[getPosition()] & 0xff;
			if (b != 0x00 && b != 0xff) {
				break;
			}
			readByte();
		}
		// Empty input or trailing padding ends the stream with null rather than an exception.
		if (available() <= 0) {
			return null;
		}
		int identifier = readTag();
		int length = readLength();
		// start is the value offset in the shared buffer; the element refers to that range.
		int start = skip(length);
		return new Iso7816BerElement(identifier, getBuffer(), start, length);
	}

	protected int readLength() throws IOException {
		int first = readByte();
		if (first < 0x80) {
			return first;
		}
		if (first == 0x80) {
			throw new IOException("indefinite length not supported"); //$NON-NLS-1$
		}
		// Only 0x81 .. 0x84 pass, meaning one to four length bytes.
		int count = first & 0x7f;
		if (count > 4) {
			throw new IOException("invalid length field 0x" //$NON-NLS-1$
					+ Integer.toHexString(first));
		}
		// Accumulated as a long so that four bytes above 0x7FFFFFFF are rejected instead of
		// wrapping negative, e.g. 84 80 00 00 00.
		long length = 0;
		for (int i = 0; i < count; i++) {
			length = (length << 8) | readByte();
		}
		if (length > Integer.MAX_VALUE) {
			throw new IOException("length " + length + " too large"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return (int) length;
	}

	protected int readTag() throws IOException {
		int first = readByte();
		int identifier = first;
		// Example 5F 20: 0x5F has all low five bits set, and 0x20 has bit 8 clear, so the tag ends
		// there as 0x5F20. At most four bytes, so the identifier fits an int.
		if ((first & 0x1f) == 0x1f) {
			int count = 1;
			int b;
			do {
				b = readByte();
				identifier = (identifier << 8) | b;
				count++;
				if (count > 4) {
					throw new IOException("tag too long"); //$NON-NLS-1$
				}
			} while ((b & 0x80) != 0);
		}
		return identifier;
	}
}
