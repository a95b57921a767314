package de.obvara.security.app.crypt.symmetric.common;

import de.obvara.security.app.ISecurityApplication;
import de.obvara.security.app.crypt.IKeyEncryptedData;
import de.obvara.tools.presentation.IPresentationSupport;

import javax.crypto.SecretKey;

/**
 * An interface for a handler providing utility functions for symmetric crypt
 * algorithms.
 */
public interface ISymmetricCryptHandler extends ISecurityApplication, IPresentationSupport {

	/**
	 * Decrypt some data that has been encrypted using {@link #encrypt(byte[])}.
	 * 
	 * @return The decrypted data
	 */
	public byte[] decrypt(IKeyEncryptedData encryptedData)
			throws SymmetricDecryptorException;

	/**
	 * Encrypt some data with a generated key.
	 * 
	 * @param data
	 *            The data to encrypt
	 * 
	 * @return An encrypted object.
	 * 
	 * @throws SymmetricEncryptorException
	 *             if something fails
	 */
	public IKeyEncryptedData encrypt(byte[] data)
			throws SymmetricEncryptorException;

	/**
	 * Encrypt some data using a Java <code>SecretKey</code>.
	 * 
	 * @param data
	 *            The data to encrypt
	 * @param key
	 *            The key to use for encryption
	 * 
	 * @return An encrypted object.
	 * 
	 * @throws SymmetricEncryptorException
	 *             if something fails
	 */
	public IKeyEncryptedData encrypt(byte[] data, SecretKey key)
			throws SymmetricEncryptorException;

	/**
	 * Generate a random SecretKey for the key algorithm.
	 * 
	 * @return A Java <code>SecretKey</code> instance representing the key to
	 *         use.
	 * 
	 * @throws SymmetricEncryptorException
	 *             If something fails.
	 */
	public SecretKey generateKey() throws SymmetricEncryptorException;

	/**
	 * A human readable label.
	 */
	public String getAlgorithmName();

	/**
	 * The algorithm OID
	 */
	public String getAlgorithmOID();

	/**
	 * The name of the algorithm used for the symmetric key
	 */
	public String getKeyAlgorithm();

	/**
	 * The length of the used key.
	 */
	public int getKeyLength();

	/**
	 * Check if the underlying java crypto provider supports the algorithm.
	 */
	public boolean isSupported();

	/**
	 * Get the {@link SecretKey} instance from a byte array containing the
	 * encoded key.
	 */
	public SecretKey parseKey(byte[] key) throws SymmetricDecryptorException;
}
