package de.obvara.tools.crypto.api;

import java.security.GeneralSecurityException;

/**
 * Derives key material from an input.
 */
public interface IKeyDerivationFunction {

	/**
	 * {@code length} bytes of key material derived from {@code input}.
	 * 
	 * @param input
	 * @param length
	 * @return The key material
	 * @throws GeneralSecurityException
	 */
	public byte[] derive(byte[] input, int length)
			throws GeneralSecurityException;
}
