package de.obvara.tools.crypto.bytes;

import de.obvara.tools.crypto.CryptoTools;
import de.obvara.tools.crypto.api.IByteStreamProvider;

import java.security.SecureRandom;

/**
 * An {@link IByteStreamProvider} for random bytes from a
 * {@link SecureRandom}.
 */
public class RandomByteProvider implements IByteStreamProvider {

	private final SecureRandom random = CryptoTools.createSecureRandom();

	public RandomByteProvider() {
		super();
	}

	/**
	 * Each call returns a new array of fresh random bytes. Length 0 gives an empty array, and a
	 * negative length throws.
	 */
	@Override
	public byte[] getBytes(int length) {
		byte[] result = new byte[length];
		random.nextBytes(result);
		return result;
	}
}
