/*
 * Derives an ECDH shared secret between an EC private key passed in as the input bytes and the
 * public key of the certificate held by the superclass. It returns that raw secret wrapped as
 * encrypted data. The key agreement and the key factory both come from the provider registered as
 * "BC".
 */
package de.obvara.security.device.keystore.app.encryption;

import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.crypt.EncryptedData;
import de.obvara.security.app.crypt.IEncryptedData;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.common.CommonDevice;
import de.obvara.tools.locator.ByteArrayLocator;
import de.obvara.tools.reflect.ObjectCreationException;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;

public class ECDHKeyStoreEncryptor extends CommonKeyStoreEncryptor {

	public ECDHKeyStoreEncryptor(final CommonDevice device,
			final IX509PublicKeyCertificate certificate)
			throws ObjectCreationException {
		super(device, certificate);
	}

	@Override
	public IEncryptedData encrypt(final byte[] data)
			throws SecurityApplicationException {
		// A certificate without a public key fails fast with an unchecked exception here rather
		// than inside the key agreement.
		final PublicKey publicKey = getCertificate().getPublicKey();
		if (publicKey == null) {
			throw new IllegalArgumentException(
					"didn't receive the public key - check keystore");
		}
		try {
			javax.crypto.KeyAgreement bobKeyAgree = javax.crypto.KeyAgreement
					.getInstance("ECDH", "BC");
			KeyFactory fact = KeyFactory.getInstance("EC", "BC");
			// The input is not plaintext: it must be a PKCS#8 encoding of an EC private key,
			// otherwise key generation fails.
			PrivateKey bobPriv = fact.generatePrivate(new PKCS8EncodedKeySpec(
					data));
			bobKeyAgree.init(bobPriv);
			// A single phase with lastPhase true completes a two-party agreement, and
			// generateSecret then returns the raw shared secret without hashing it.
			bobKeyAgree.doPhase(getCertificate().getPublicKey(), true);
			byte[] bobSharedSecret = bobKeyAgree.generateSecret();
			return new EncryptedData(new ByteArrayLocator(
					bobSharedSecret, "temp", "unknown"));
		} catch (GeneralSecurityException e) {
			// Every provider or key error, including unparsable input bytes, is reported as a
			// SecurityApplicationException.
			throw new SecurityApplicationException(e);
		}
	}

}
