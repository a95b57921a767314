/*
 * Derives an ECDH shared secret and returns it as encrypted data. encrypt parses its input as a
 * PKCS#8-encoded EC private key and runs a key agreement with the certificate's public key through
 * the BouncyCastle provider. It wraps the secret bytes without an algorithm OID. No cipher is kept
 * between calls, so this class needs nothing from start.
 */
package de.obvara.security.device.keystore.encryption;

import de.obvara.security.app.crypt.EncryptedData;
import de.obvara.security.app.crypt.IEncryptedData;
import de.obvara.security.app.encryption.EncryptorException;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.IDevice;
import de.obvara.tools.locator.ByteArrayLocator;
import de.obvara.tools.reflect.ObjectCreationException;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.KeyAgreement;

public class ECDHKeyStoreEncryptor extends CommonKeyStoreEncryptor {

	public ECDHKeyStoreEncryptor(final IDevice device,
			final IX509PublicKeyCertificate certificate)
			throws ObjectCreationException {
		super(device, certificate);
	}

	/**
	 * @param bytes
	 * @return The {@link IEncryptedData} instance
	 * @throws EncryptorException
	 */
	public IEncryptedData encrypt(byte[] bytes) throws EncryptorException {
		if (getCertificate().getPublicKey() == null) {
			throw new IllegalArgumentException(
					"didn't receive the public key - check keystore");
		}

		// Every checked failure is wrapped in EncryptorException, including a missing "BC"
		// provider or input that is not a valid PKCS#8 EC key.
		try {
			KeyAgreement keyAgreement = KeyAgreement.getInstance("ECDH", "BC");

			PrivateKey signerPrivate = KeyFactory
					.getInstance("EC", "BC")
					.generatePrivate(new PKCS8EncodedKeySpec(bytes));

			keyAgreement.init(signerPrivate);
			// Only one phase runs, so true marks it as the last and generateSecret can follow
			// directly.
			keyAgreement.doPhase(getCertificate().getPublicKey(), true);

			byte[] encrypted = keyAgreement.generateSecret();
			return new EncryptedData(new ByteArrayLocator(encrypted, "temp",
					"unknown"));
		} catch (GeneralSecurityException e) {
			throw new EncryptorException(e);
		}

	}

}
