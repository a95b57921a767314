package de.obvara.security.device.key;

import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.tools.crypto.Secret;

import java.security.KeyPair;

/**
 * The abstract super class of all key store implementations.
 * 
 */
public abstract class CommonKeyStore {

	/**
	 * Delete the key from the store. Implementations that support it must
	 * override it.
	 * 
	 * @param certificate
	 *            The certificate that identifies the complete key.
	 * 
	 * @throws SecurityApplicationException
	 */
	public abstract void delete(IX509PublicKeyCertificate certificate)
			throws SecurityApplicationException;

	/**
	 * Return <code>true</code> if the {@link #delete(IX509PublicKeyCertificate)}
	 * operation is supported.
	 * 
	 * @return <code>true</code> if the {@link #delete(IX509PublicKeyCertificate)}
	 *         operation is supported
	 */
	public boolean isDeleteSupported() {
		// Subclasses that implement delete must also override this to return true.
		return false;
	}

	/**
	 * Return <code>true</code> if the
	 * {@link #store(IX509PublicKeyCertificate, KeyPair, Secret)} operation is
	 * supported.
	 * 
	 * @return <code>true</code> if the
	 *         {@link #store(IX509PublicKeyCertificate, KeyPair, Secret)} operation
	 *         is supported
	 */
	public boolean isStoreSupported() {
		// Subclasses that implement store must also override this to return true.
		return false;
	}

	/**
	 * Store the key pair and its certificate in the store. Implementations that
	 * support it must override it.
	 * 
	 * @param certificate
	 *            The certificate to store
	 * @param keyPair
	 *            The key pair to store
	 * @param password
	 *            The password to use for certificate and key.
	 * 
	 * @throws SecurityApplicationException
	 */
	public abstract void store(IX509PublicKeyCertificate certificate, KeyPair keyPair, Secret password)
			throws SecurityApplicationException;

}
