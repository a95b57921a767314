package de.obvara.tr3110.pace;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.Mac;

/**
 * The key derivation function of a PACE cipher suite (TR-03110): derives the session keys from a
 * shared secret and creates the cipher and MAC that secure messaging uses with them.
 */
public abstract class KeyDerivationFunction {

	/**
	 * Create the cipher for secure messaging.
	 * 
	 * @param mode
	 *            {@link Cipher#ENCRYPT_MODE} or {@link Cipher#DECRYPT_MODE}
	 * @param key
	 *            The send sequence counter of secure messaging.
	 * @param vector
	 *            The session encryption key.
	 * @return The initialized cipher.
	 * @throws GeneralSecurityException
	 */
	public abstract Cipher createCipher(int mode, byte[] key, byte[] vector)
			throws GeneralSecurityException;

	/**
	 * Create the MAC for secure messaging from the send sequence counter (<code>key</code>) and the
	 * session MAC key (<code>vector</code>).
	 */
	public abstract Mac createMac(byte[] key, byte[] vector)
			throws GeneralSecurityException;

	/**
	 * Derive a key from <code>seed</code>, an optional <code>nonce</code> and the
	 * <code>counter</code> (1 = encryption key, 2 = MAC key, 3 = password key).
	 */
	public abstract byte[] deriveKey(byte[] seed, byte[] nonce, int counter)
			throws GeneralSecurityException;

	/**
	 * The block length of the cipher in bytes.
	 */
	public abstract int getCipherBlockLength();

	/**
	 * The block length of the MAC in bytes.
	 */
	public abstract int getMacBlockLength();

}
