/*
 * Encrypts data with RSA PKCS#1 v1.5 padding under a certificate's public key and tags each result
 * with the RSA OID. init() gets a cipher from the provider registered as "BC", trying the NONE
 * mode name first and retrying with ECB, and must run before encrypt(). basicDispose clears the
 * cipher.
 */
package de.obvara.security.device.keystore.app.encryption;

import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.crypt.EncryptedData;
import de.obvara.security.app.crypt.IEncryptedData;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.common.CommonDevice;
import de.obvara.tools.locator.ByteArrayLocator;
import de.obvara.tools.reflect.ObjectCreationException;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class RSAKeyStoreEncryptor extends CommonKeyStoreEncryptor {

	public static final String RSA_PKCS1_ECB = "RSA/ECB/PKCS1PADDING"; //$NON-NLS-1$

	public static final String RSA_PKCS1_NONE = "RSA/NONE/PKCS1PADDING"; //$NON-NLS-1$

	/**
	 * Only a NoSuchAlgorithmException on the NONE name triggers the ECB retry. A missing provider
	 * becomes an IllegalArgumentException, and a missing padding becomes a
	 * NoSuchAlgorithmException, so callers handle a single checked type.
	 */
	public static Cipher lookupRSACipher(final String providerName)
			throws NoSuchAlgorithmException {
		try {
			try {
				return javax.crypto.Cipher.getInstance(RSA_PKCS1_NONE,
						providerName);
			} catch (NoSuchAlgorithmException runException) {
				// retry with ECB
				return javax.crypto.Cipher.getInstance(RSA_PKCS1_ECB,
						providerName);
			}
		} catch (NoSuchProviderException e1) {
			throw new IllegalArgumentException(e1);
		} catch (NoSuchPaddingException e1) {
			throw new NoSuchAlgorithmException(e1);
		}

	}

	private Cipher cipher;

	public static final String OID_RSA = "1.2.840.113549.1.1.1"; //$NON-NLS-1$

	public RSAKeyStoreEncryptor(final CommonDevice device,
			final IX509PublicKeyCertificate certificate)
			throws ObjectCreationException {
		super(device, certificate);
	}

	@Override
	protected void basicDispose() {
		super.basicDispose();
		cipher = null;
	}

	@Override
	public IEncryptedData encrypt(final byte[] data)
			throws SecurityApplicationException {
		byte[] encryptedData;
		try {
			// Encrypts a single block, so a 2048-bit key accepts at most 256 - 11 = 245 input
			// bytes.
			encryptedData = cipher.doFinal(data);
		} catch (BadPaddingException e1) {
			throw new SecurityApplicationException(e1);
		} catch (IllegalBlockSizeException e1) {
			throw new SecurityApplicationException(e1);
		}
		return new EncryptedData(new ByteArrayLocator(encryptedData, "temp", //$NON-NLS-1$
				"unknown"), OID_RSA); //$NON-NLS-1$
	}

	@Override
	public void init() {
		super.init();
		PublicKey publicKey = getCertificate().getPublicKey();
		if (publicKey == null) {
			throw new IllegalArgumentException(
					"didn't receive the public key - check keystore"); //$NON-NLS-1$
		}

		try {
			// we are interested in RSA_NONE
			cipher = lookupRSACipher("BC"); //$NON-NLS-1$
			// A certificate key that is not an RSA key fails here and is reported as an
			// IllegalArgumentException.
			cipher.init(Cipher.ENCRYPT_MODE, publicKey);
		} catch (InvalidKeyException e) {
			throw new IllegalArgumentException(
					"the key entities private key is not a RSA key", e); //$NON-NLS-1$
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalArgumentException(
					"Algorithm 'RSA/NONE/PKCS1PADDING' or 'RSA/ECB/PKCS1PADDING' must be available.", //$NON-NLS-1$
					e);
		}
	}

}
