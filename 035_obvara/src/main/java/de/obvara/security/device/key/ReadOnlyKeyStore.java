package de.obvara.security.device.key;

import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.tools.crypto.Secret;

import java.security.KeyPair;

/**
 * A read only implementation of a {@link CommonKeyStore}. "Store" and "delete"
 * are not supported.
 * <p>
 * 
 */
public class ReadOnlyKeyStore extends CommonKeyStore {
	/**
	 * Always fails; isDeleteSupported keeps its inherited false, which tells callers not to try.
	 */
	@Override
	public void delete(IX509PublicKeyCertificate certificate)
			throws SecurityApplicationException {
		throw new SecurityApplicationException("operation not supported");
	}

	/**
	 * Always fails; isStoreSupported likewise stays false, so callers should check it first.
	 */
	@Override
	public void store(IX509PublicKeyCertificate certificate, KeyPair keyPair,
			Secret password) throws SecurityApplicationException {
		throw new SecurityApplicationException("operation not supported");
	}

}
