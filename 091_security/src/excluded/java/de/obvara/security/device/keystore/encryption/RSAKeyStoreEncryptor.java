/*
 * Encrypts with PKCS#1 v1.5 RSA under the certificate's public key. basicStart finds a
 * BouncyCastle cipher via lookupRSACipher and initialises it for encryption. encrypt runs each
 * call through that one cipher and tags the result with OID_RSA. basicStop drops the cipher, so
 * encrypt needs a started instance.
 */
package de.obvara.security.device.keystore.encryption;

import de.obvara.security.app.crypt.EncryptedData;
import de.obvara.security.app.crypt.IEncryptedData;
import de.obvara.security.app.encryption.EncryptorException;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.IDevice;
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

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class RSAKeyStoreEncryptor extends CommonKeyStoreEncryptor {

	public static final String RSA_PKCS1_ECB = "RSA/ECB/PKCS1PADDING";

	public static final String RSA_PKCS1_NONE = "RSA/NONE/PKCS1PADDING";

	/**
	 * Tries the NONE mode name first and falls back to the ECB name only when that algorithm is
	 * not found. A missing provider turns into IllegalStateException, and a missing padding into
	 * NoSuchAlgorithmException.
	 */
	public static Cipher lookupRSACipher(final String providerName)
			throws NoSuchAlgorithmException {
		try {
			try {
				return Cipher
						.getInstance(RSA_PKCS1_NONE, providerName);
			} catch (NoSuchAlgorithmException e) {
				return Cipher.getInstance(RSA_PKCS1_ECB,
						providerName);
			}
		} catch (NoSuchProviderException e) {
			throw new IllegalStateException(e);
		} catch (NoSuchPaddingException e) {
			throw new NoSuchAlgorithmException(e);
		}
	}

	public static final String OID_RSA = "1.2.840.113549.1.1.1";

	private Cipher cipher;

	public RSAKeyStoreEncryptor(final IDevice device,
			final IX509PublicKeyCertificate certificate)
			throws ObjectCreationException {
		super(device, certificate);
	}

	@Override
	protected void basicStart() {
		super.basicStart();
		PublicKey publicKey = getCertificate().getPublicKey();
		if (publicKey == null) {
			throw new IllegalArgumentException(
					"didn't receive the public key - check keystore");
		}
		try {
			cipher = lookupRSACipher(BouncyCastleProvider.PROVIDER_NAME);
			// The key is checked here, at start, so an unsuitable key fails start with
			// IllegalArgumentException rather than failing the first encrypt.
			cipher.init(Cipher.ENCRYPT_MODE, publicKey);
		} catch (InvalidKeyException e) {
			throw new IllegalArgumentException(
					"the key entities private key is not a RSA key", e);
		} catch (NoSuchAlgorithmException e) {
			// Both transformation names appear in the message because either one would have been
			// accepted.
			throw new IllegalArgumentException(
					"Algorithm '" + RSA_PKCS1_NONE + "' or '" + RSA_PKCS1_ECB
							+ "' must be available.",
					e);
		}
	}

	@Override
	protected void basicStop() {
		cipher = null;
		super.basicStop();
	}

	/**
	 * @param bytes
	 * @return The {@link IEncryptedData} instance
	 * @throws EncryptorException
	 */
	public IEncryptedData encrypt(byte[] bytes) throws EncryptorException {
		try {
			// A single PKCS#1 block limits input to the key length minus 11 bytes, for example 245
			// bytes with a 2048-bit key.
			byte[] encrypted = cipher.doFinal(bytes);
			return new EncryptedData(
					new ByteArrayLocator(encrypted, "temp", "unknown"), OID_RSA);
		} catch (BadPaddingException e) {
			throw new EncryptorException(e);
		} catch (IllegalBlockSizeException e) {
			throw new EncryptorException(e);
		}
	}

}
