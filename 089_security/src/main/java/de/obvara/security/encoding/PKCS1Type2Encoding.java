/*
 * Block type 2: padding is random nonzero bytes from a SecureRandom created on first use and kept
 * for later calls, and decoding rejects only zero padding bytes.
 */
package de.obvara.security.encoding;

import de.obvara.tools.crypto.CryptoTools;

import java.io.IOException;
import java.security.SecureRandom;

public class PKCS1Type2Encoding extends PKCS1Encoding {

	public static final String NAME = "PKCS1Type2";

	private SecureRandom random;

	public PKCS1Type2Encoding() {
		super();
	}

	@Override
	protected void checkPadding(byte value) throws IOException {
		if (value == 0) {
			throw new IOException("illegal padding byte "
					+ Integer.toHexString(value));
		}
	}

	@Override
	protected void fillPadding(byte[] encoded, int fromIndex,
			int toIndex) {
		if (random == null) {
			random = CryptoTools.createSecureRandom();
		}
		byte[] tempBytes = new byte[toIndex - fromIndex];
		random.nextBytes(tempBytes);
		// padding bytes must be non-zero
		for (int i = 0; i < tempBytes.length; i++) {
			// A zero byte would end the padding early during decoding, so each one is redrawn
			// until it is nonzero.
			while (tempBytes[i] == 0) {
				tempBytes[i] = (byte) random.nextInt();
			}
		}
		System.arraycopy(tempBytes, 0, encoded, fromIndex, tempBytes.length);
	}

	@Override
	public String getName() {
		return NAME;
	}

	public byte getType() {
		return 2;
	}

}
