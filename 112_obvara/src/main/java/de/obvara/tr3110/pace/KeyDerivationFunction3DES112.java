/*
 * Derives a 112-bit Triple-DES key by hashing the seed, an optional nonce and a four-byte
 * big-endian counter with SHA-1. It keeps the first 16 of the 20 digest bytes and sets odd parity
 * on each byte. Creating a cipher or MAC is not provided here: both calls throw
 * NoSuchAlgorithmException.
 */
package de.obvara.tr3110.pace;

import de.obvara.tools.collection.ByteArrayTools;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.Mac;

/**
 * A KeyDerivationFunction3DES112 is the implementation of the key derivation
 * function for 2-key (112 bit) Triple-DES.
 * 
 * 
 */
public class KeyDerivationFunction3DES112 extends KeyDerivationFunction {

	protected static final String CIPHER_3DES_CBC_NO_PADDING = "3DES/CBC/NoPadding";

	protected void adjustParity(byte[] data) {
		for (int i = 0; i < data.length; i++) {
			// A negative byte widens to an int with 24 extra one bits; 24 is even, so the parity
			// test still reflects only the byte's own eight bits.
			int count = Integer.bitCount(data[i]);
			if ((count & 0x1) == 0) { // odd parity
				// Flipping the lowest bit makes the count of one bits odd; for example 0x00, which
				// has zero set bits, becomes 0x01.
				data[i] ^= 0x01;
			}
		}
	}

	@Override
	public Cipher createCipher(int mode, byte[] key, byte[] vector)
			throws GeneralSecurityException {
		throw new NoSuchAlgorithmException();
	}

	@Override
	public Mac createMac(byte[] key, byte[] vector)
			throws GeneralSecurityException {
		throw new NoSuchAlgorithmException();
	}

	@Override
	public byte[] deriveKey(byte[] seed, byte[] nonce, int counter)
			throws GeneralSecurityException {
		// nonce wird einfach dem seed nachgestellt.
		MessageDigest sha = MessageDigest.getInstance("SHA-1");
		sha.update(seed);
		if (nonce != null) {
			sha.update(nonce);
		}
		// Counter 1, for example, is hashed as the bytes 00 00 00 01 after the seed and nonce.
		sha.update(ByteArrayTools.toBytesBigEndian(counter, 4));
		byte[] rawKey = sha.digest();
		byte[] data = new byte[16];
		// Sixteen bytes form the two 8-byte DES keys of two-key Triple-DES.
		System.arraycopy(rawKey, 0, data, 0, 16);
		adjustParity(data);
		return data;
	}

	@Override
	public int getCipherBlockLength() {
		// Eight bytes is the DES block size.
		return 8;
	}

	@Override
	public int getMacBlockLength() {
		return 0;
	}

}
