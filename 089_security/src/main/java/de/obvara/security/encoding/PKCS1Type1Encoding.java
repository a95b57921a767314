/*
 * Block type 1: encoding fills the padding with 0xff and decoding rejects every other padding
 * byte.
 */
package de.obvara.security.encoding;

import java.io.IOException;
import java.util.Arrays;

public class PKCS1Type1Encoding extends PKCS1Encoding {

	public static final String NAME = "PKCS1Type1";

	public PKCS1Type1Encoding() {
		super();
	}

	@Override
	protected void checkPadding(byte value) throws IOException {
		// -1 is 0xff read as a signed byte.
		if (value != -1) {
			throw new IOException("invalid padding byte "
					+ Integer.toHexString(value));
		}
	}

	@Override
	protected void fillPadding(byte[] encoded, int fromIndex,
			int toIndex) {
		Arrays.fill(encoded, fromIndex, toIndex, (byte) 0xff);
	}

	@Override
	public String getName() {
		return NAME;
	}

	public byte getType() {
		return 1;
	}

}
