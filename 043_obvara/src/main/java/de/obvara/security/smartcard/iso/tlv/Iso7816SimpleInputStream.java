package de.obvara.security.smartcard.iso.tlv;

import de.obvara.tools.tlv.common.SimpleInputStream;
import de.obvara.tools.tlv.common.TlvElement;

import java.io.IOException;

/**
 * Reads {@link Iso7816SimpleElement} instances (SIMPLE-TLV of ISO/IEC 7816-4).
 * A tag byte 0x00 or 0xFF is invalid; trailing 0x00 / 0xFF bytes (unused
 * record or file space) end the stream.
 */
public class Iso7816SimpleInputStream extends SimpleInputStream {

	public Iso7816SimpleInputStream(byte[] buffer, int offset, int length) {
		super(buffer, offset, length);
	}

	public Iso7816SimpleInputStream(byte[] buffer) {
		this(buffer, 0, buffer.length);
	}

	@Override
	public TlvElement readElement() throws IOException {
		if (available() <= 0) {
			return null;
		}
		// Peeks at the tag without consuming it, so readByte below still reads it as the
		// identifier.
		int tag = getBuffer()[getPosition()] & 0xff;
		// After a 0x00 or 0xFF tag only padding may follow. Any other byte is an error, reported
		// with the first tag byte.
		if (tag == 0x00 || tag == 0xff) {
			// the rest must be padding only
			while (available() > 0) {
				int b = readByte();
				if (b != 0x00 && b != 0xff) {
					throw new IOException("invalid SIMPLE-TLV tag 0x" //$NON-NLS-1$
							+ Integer.toHexString(tag));
				}
			}
			return null;
		}
		int identifier = readByte();
		int length = readByte();
		if (length == 0xff) {
			// Long form is big endian: FF 01 2C gives 300.
			length = (readByte() << 8) | readByte();
		}
		int start = skip(length);
		return new Iso7816SimpleElement(identifier, getBuffer(), start, length);
	}
}
