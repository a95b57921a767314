package de.obvara.security.device.keystore.app.encryption;

import de.obvara.security.algorithm.common.PpkTools;
import de.obvara.security.app.encryption.CommonEncryptor;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.common.CommonDevice;
import de.obvara.tools.reflect.ObjectCreationException;

import java.security.PublicKey;

/**
 * The superclass for all IEncryptor implementations for PKCS12 based keystores
 * or hardware token.
 */
abstract public class CommonKeyStoreEncryptor extends CommonEncryptor {

	/**
	 * Factory method for applications
	 *
	 * @param device
	 *            device for encryption
	 * @param certificate
	 *            certificate of destination key
	 *
	 * @return encryptor for given key
	 *
	 * @throws ObjectCreationException
	 *             in case of error
	 */
	public static CommonKeyStoreEncryptor create(final CommonDevice device,
			final IX509PublicKeyCertificate certificate)
			throws ObjectCreationException {
		CommonKeyStoreEncryptor securityApp;
		// The certificate must not be null; a missing public key is rejected before any encryptor
		// is built.
		final PublicKey publicKey = certificate.getPublicKey();
		if (publicKey == null) {
			throw new IllegalArgumentException(
					"didn't receive the public key - check keystore");
		}
		// EC keys get the ECDH encryptor; every other algorithm falls to plain RSA, with no OAEP
		// choice made here.
		if (PpkTools
				.isSignatureAlgorithmECDSA(publicKey.getAlgorithm())) {
			securityApp = new ECDHKeyStoreEncryptor(device, certificate);
		} else {
			securityApp = new RSAKeyStoreEncryptor(device, certificate);
		}

		// Subclasses set up their cipher in init, so the encryptor is only usable after this call.
		securityApp.init();
		return securityApp;
	}

	private IX509PublicKeyCertificate certificate;

	public CommonKeyStoreEncryptor(final CommonDevice device,
			final IX509PublicKeyCertificate certificate)
			throws ObjectCreationException {
		super(device);
		this.certificate = certificate;
	}

	/**
	 * @return Returns the certificate.
	 */
	public IX509PublicKeyCertificate getCertificate() {
		return certificate;
	}

	/**
	 * Hook for subclasses to prepare cipher state from the certificate; the base has nothing to
	 * set up.
	 */
	public void init() {

	}

}
