package de.obvara.tools.crypto.api;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;

/**
 * Creates initialized {@link Cipher} objects for one symmetric algorithm.
 */
public interface ICipherFactory {

	/**
	 * A {@link Cipher} initialized for decryption with {@code parameter}.
	 * 
	 * @param parameter
	 * @return The {@link Cipher}
	 * @throws GeneralSecurityException
	 */
	public Cipher createDecipher(ICipherParameter parameter)
			throws GeneralSecurityException;

	/**
	 * A {@link Cipher} initialized for encryption with {@code parameter}.
	 * 
	 * @param parameter
	 * @return The {@link Cipher}
	 * @throws GeneralSecurityException
	 */
	public Cipher createEncipher(ICipherParameter parameter)
			throws GeneralSecurityException;

	/**
	 * A {@link Cipher} initialized for unwrapping keys with
	 * {@code parameter}.
	 * 
	 * @param parameter
	 * @return The {@link Cipher}
	 * @throws GeneralSecurityException
	 */
	public Cipher createUnwrap(ICipherParameter parameter)
			throws GeneralSecurityException;

	/**
	 * A {@link Cipher} initialized for wrapping keys with {@code parameter}.
	 * 
	 * @param parameter
	 * @return The {@link Cipher}
	 * @throws GeneralSecurityException
	 */
	public Cipher createWrap(ICipherParameter parameter)
			throws GeneralSecurityException;

	/**
	 * The block size of the cipher in bytes (the length of the IV).
	 * 
	 * @return The block size in bytes
	 */
	public int getBlockSize();

	/**
	 * The JCA transformation, for example "AES/CBC/PKCS5Padding".
	 * 
	 * @return The transformation
	 */
	public String getEncryptionAlgorithmTransformation();

	/**
	 * The key size in bytes.
	 * 
	 * @return The key size in bytes
	 */
	public int getKeySize();
}
