/*
 * Builds and strips a fixed-length block laid out as 0x60, zero fill, 0x01, eight random bytes,
 * message, 0xbc, sized by the inherited intended length. basicDecode checks each marker and
 * returns the message part, and basicMatch compares that result either with the input itself or
 * with the raw digest parsed from it.
 */
package de.obvara.security.encoding;

import de.obvara.tools.crypto.CryptoTools;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.digest.IDigest;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.Arrays;

/**
 * A simple concat encoding
 */
public class Dinsig9796Encoding extends AbstractEncoding {

	public static final String NAME = "Dinsig9796";

	public Dinsig9796Encoding() {
		super();
	}

	@Override
	protected byte[] basicDecode(byte[] bytes) throws IOException {
		// Eleven bytes is the fixed overhead: lead byte, separator, eight random bytes and
		// trailer.
		if (bytes.length < 11) {
			throw new IOException("invalid length");
		}
		if ((bytes[0] & 0xff) != 0x60) {
			throw new IOException("invalid leading");
		}
		if ((bytes[bytes.length - 1] & 0xff) != 0xbc) {
			throw new IOException("invalid trailer");
		}
		// The zero fill after the lead byte may be empty; the scan stops at the first nonzero
		// byte, which must be the 0x01 separator.
		int index = 1;
		for (; index < bytes.length; index++) {
			if (bytes[index] != 0) {
				break;
			}
		}
		if (index == bytes.length) {
			throw new IOException("invalid padding");
		}
		if (bytes[index] != 0x01) {
			throw new IOException("invalid padding");
		}

		// skip the separator and the 8 random bytes
		index += 9;
		if (index >= bytes.length) {
			throw new IOException("invalid format");
		}

		// The trailer is excluded, so the result is empty when the trailer directly follows the
		// random bytes.
		int length = bytes.length - index - 1;
		byte[] tempBytes = new byte[length];
		System.arraycopy(bytes, index, tempBytes, 0, length);
		return tempBytes;
	}

	@Override
	protected byte[] basicEncode(byte[] bytes) throws IOException {
		byte[] encoded = new byte[getIntendedLengthBytes()];
		if (encoded.length < bytes.length + 11) {
			throw new IOException("message to long (" + bytes.length + ")");
		}

		encoded[0] = 0x60;
		// Example: a 20-byte block with a 5-byte message gives stop 5, so zeros go at 1..4, the
		// separator at 5, random bytes at 6..13, the message at 14..18 and the trailer at 19.
		int stop = encoded.length - bytes.length - 10;
		for (int i = 1; i < stop; i++) {
			encoded[i] = 0;
		}
		encoded[stop] = 1;

		SecureRandom random = CryptoTools.createSecureRandom();
		byte[] tempBytes = new byte[8];
		random.nextBytes(tempBytes);
		System.arraycopy(tempBytes, 0, encoded, stop + 1, tempBytes.length);
		System.arraycopy(bytes, 0, encoded, stop + 9, bytes.length);
		encoded[encoded.length - 1] = (byte) 0xbc;
		return encoded;
	}

	protected boolean basicMatch(byte[] bytes, byte[] encoded)
			throws IOException {
		byte[] unpadded = decode(encoded);
		// A length mismatch means bytes may be an encoded digest structure, so its raw digest is
		// compared instead; any parse failure counts as no match.
		if (bytes.length != unpadded.length) {
			try {
				IDigest digest = DigestTools.decode(bytes);
				byte[] rawBytes = digest.getBytes();
				if (rawBytes.length != unpadded.length) {
					return false;
				}
				return Arrays.equals(rawBytes, unpadded);
			} catch (Exception e) {
				return false;
			}

		} else {
			return Arrays.equals(bytes, unpadded);
		}
	}

	@Override
	public String getName() {
		return NAME;
	}

}
