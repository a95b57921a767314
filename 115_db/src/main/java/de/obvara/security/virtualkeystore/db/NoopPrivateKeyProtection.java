/*
 * Stores private keys unencrypted. encrypt keeps the key's encoded bytes and marks them with the
 * algorithm name "noop", and decrypt accepts only that marker and rebuilds the key from the bytes.
 * The password is not used in either direction.
 */
package de.obvara.security.virtualkeystore.db;

import de.obvara.tools.crypto.Secret;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * A {@link IPrivateKeyProtection} guaranteeing plain key storage inside a
 * database.
 */
public class NoopPrivateKeyProtection implements IPrivateKeyProtection {

	private static final String ALG_NOOP = "noop";

	@Override
	public PrivateKey decrypt(IWrappedPrivateKey wrappedPrivateKey,
			Secret password) throws GeneralSecurityException {
		if (!ALG_NOOP.equals(wrappedPrivateKey.getEncryptionAlgorithm())) {
			throw new UnrecoverableKeyException("Encrpytion algorithm '"
					+ wrappedPrivateKey.getEncryptionAlgorithm()
					+ "' not supported.");
		}
		// The key bytes are parsed as PKCS#8 by the "BC" provider, which must be registered with
		// the JCA, or getInstance throws NoSuchProviderException.
		KeyFactory factory = KeyFactory.getInstance(wrappedPrivateKey
				.getKeyAlgorithm(), "BC");
		return factory.generatePrivate(new PKCS8EncodedKeySpec(wrappedPrivateKey
				.getData()));
	}

	@Override
	public IWrappedPrivateKey encrypt(PrivateKey privateKey, Secret password)
			throws GeneralSecurityException {
		return new WrappedPrivateKey(privateKey.getEncoded(), privateKey
				.getAlgorithm(), ALG_NOOP);
	}

}
