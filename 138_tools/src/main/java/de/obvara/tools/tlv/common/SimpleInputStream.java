package de.obvara.tools.tlv.common;

import java.io.IOException;

/**
 * Reads {@link SimpleElement} instances (SIMPLE-TLV encoding).
 */
public class SimpleInputStream extends TlvInputStream {

	public SimpleInputStream(byte[] buffer, int offset, int length) {
		super(buffer, offset, length);
	}

	@Override
	public TlvElement readElement() throws IOException {
		// null only at the clean end of the data; a cut header or value throws EOFException from
		// readByte or skip.
		if (available() <= 0) {
			return null;
		}
		int identifier = readByte();
		int length = readByte();
		if (length == 0xff) {
			length = (readByte() << 8) | readByte();
		}
		// The value is not copied: the element refers to this stream's buffer at start.
		int start = skip(length);
		return new SimpleElement(identifier, getBuffer(), start, length);
	}
}
