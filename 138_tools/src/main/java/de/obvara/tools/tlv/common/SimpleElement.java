package de.obvara.tools.tlv.common;

import java.io.ByteArrayOutputStream;

/**
 * A {@link TlvElement} in SIMPLE-TLV encoding: one byte tag, the length in one
 * byte (0..254) or as 0xFF followed by two bytes, then the value.
 */
public class SimpleElement extends TlvElement {

	public SimpleElement(int identifier, byte[] value) {
		super(identifier, value);
	}

	public SimpleElement(int identifier, byte[] buffer, int offset, int length) {
		super(identifier, buffer, offset, length);
	}

	@Override
	protected TlvInputStream createInputStream(byte[] bytes, int offset,
			int length) {
		return new SimpleInputStream(bytes, offset, length);
	}

	@Override
	public byte[] getEncoded() {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		// Only the low byte of the identifier is written.
		os.write(getIdentifier());
		int length = getLength();
		// 0xff is the escape for the three-byte form, so 255 itself takes three bytes; 300 is
		// written as ff 01 2c.
		if (length < 0xff) {
			os.write(length);
		} else {
			os.write(0xff);
			os.write(length >>> 8);
			os.write(length);
		}
		os.writeBytes(getValue());
		return os.toByteArray();
	}
}
