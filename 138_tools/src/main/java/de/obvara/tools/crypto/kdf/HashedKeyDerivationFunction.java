package de.obvara.tools.crypto.kdf;

import de.obvara.tools.crypto.api.IByteProvider;
import de.obvara.tools.crypto.api.IKeyDerivationFunction;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

/**
 * An {@link IKeyDerivationFunction} that hashes a counter, the key from the
 * key provider, the input and the salt (concatenation KDF with SHA-256):
 * block i is SHA-256(i || key || input || salt), the blocks are joined and
 * cut to the length requested.
 */
public class HashedKeyDerivationFunction implements IKeyDerivationFunction {

	private String digestAlgorithm = "SHA-256"; //$NON-NLS-1$

	private IByteProvider keyProvider;

	private IByteProvider saltProvider;

	private byte[] key;

	private byte[] salt;

	public HashedKeyDerivationFunction() {
		super();
	}

	@Override
	public byte[] derive(byte[] input, int length)
			throws GeneralSecurityException {
		// Key and salt are read from their providers once, on the first derive. Provider changes
		// after that need another init().
		if (key == null) {
			init();
		}
		MessageDigest digest = MessageDigest.getInstance(digestAlgorithm);
		byte[] result = new byte[length];
		int offset = 0;
		// The counter starts at 1 and each round adds one digest block. With SHA-256 (32 bytes),
		// length 40 takes two rounds, 32 + 8 bytes. Length 0 runs no round and returns an empty
		// array.
		for (int counter = 1; offset < length; counter++) {
			digest.reset();
			// The counter is four bytes, big endian: 2 becomes 00 00 00 02.
			digest.update(new byte[] { (byte) (counter >>> 24),
					(byte) (counter >>> 16), (byte) (counter >>> 8),
					(byte) counter });
			digest.update(key);
			// A null input counts as empty.
			if (input != null) {
				digest.update(input);
			}
			digest.update(salt);
			byte[] block = digest.digest();
			int count = Math.min(block.length, length - offset);
			System.arraycopy(block, 0, result, offset, count);
			Arrays.fill(block, (byte) 0);
			offset += count;
		}
		return result;
	}

	public String getDigestAlgorithm() {
		return digestAlgorithm;
	}

	public IByteProvider getKeyProvider() {
		return keyProvider;
	}

	public IByteProvider getSaltProvider() {
		return saltProvider;
	}

	/**
	 * Read the key and the salt from their providers.
	 */
	public synchronized void init() {
		try {
			// A missing provider means an empty key or salt.
			key = keyProvider == null ? new byte[0] : keyProvider.getBytes();
			salt = saltProvider == null ? new byte[0] : saltProvider.getBytes();
		} catch (IOException e) {
			throw new IllegalStateException("key derivation setup failed", e); //$NON-NLS-1$
		}
	}

	public void setDigestAlgorithm(String digestAlgorithm) {
		this.digestAlgorithm = digestAlgorithm;
	}

	public void setKeyProvider(IByteProvider keyProvider) {
		this.keyProvider = keyProvider;
	}

	public void setSaltProvider(IByteProvider saltProvider) {
		this.saltProvider = saltProvider;
	}
}
