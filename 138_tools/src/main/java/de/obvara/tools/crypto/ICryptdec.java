package de.obvara.tools.crypto;

import java.security.GeneralSecurityException;

/**
 * Encrypts and decrypts byte arrays with a fixed key and algorithm.
 */
public interface ICryptdec {

	/**
	 * Decrypt {@code bytes} that were created by {@link #encrypt(byte[])}.
	 * 
	 * @param bytes
	 * @return The plain bytes
	 * @throws GeneralSecurityException
	 */
	public byte[] decrypt(byte[] bytes) throws GeneralSecurityException;

	/**
	 * Encrypt {@code bytes}.
	 * 
	 * @param bytes
	 * @return The encrypted bytes
	 * @throws GeneralSecurityException
	 */
	public byte[] encrypt(byte[] bytes) throws GeneralSecurityException;

	/**
	 * The id of this cryptdec, the same as the id of the factory that created
	 * it.
	 * 
	 * @return The id of this cryptdec
	 */
	public String getId();
}
