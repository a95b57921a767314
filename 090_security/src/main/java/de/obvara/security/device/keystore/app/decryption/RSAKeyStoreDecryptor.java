/*
 * Decrypts RSA-encrypted data with a keystore private key. Authentication only stores the key and
 * its provider name through init. Each decryption builds a fresh cipher chosen by the data's
 * algorithm OID, either PKCS#1 v1.5 or OAEP with parameters carried in the data. The whole input
 * stream is then decrypted in one doFinal, and the result is wrapped as binary decrypted data.
 * Deauthentication drops the key, so initCipher cannot key a cipher again until the next
 * authentication.
 */
package de.obvara.security.device.keystore.app.decryption;

import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.crypt.DecryptedData;
import de.obvara.security.app.crypt.IDecryptedData;
import de.obvara.security.app.crypt.IEncryptedData;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.common.CommonDevice;
import de.obvara.security.device.keystore.app.encryption.RSAKeyStoreEncryptor;
import de.obvara.tools.locator.ByteArrayLocator;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.stream.StreamTools;

import java.io.IOException;
import java.io.InputStream;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class RSAKeyStoreDecryptor extends CommonKeyStoreDecryptor {

	@SuppressWarnings("unused")
	private static final IMessageBundle Msg = PACKAGE.Messages;

	public static final String RSA_PKCS1_ECB = "RSA/ECB/PKCS1PADDING";

	public static final String RSA_PKCS1_NONE = "RSA/NONE/PKCS1PADDING";

	/**
	 * Standard rsaEncryption object identifier; selects the PKCS#1 v1.5 branch of initCipher.
	 */
	public static final String OID_RSA_PKCS1 = "1.2.840.113549.1.1.1";

	/**
	 * Standard id-RSAES-OAEP object identifier; selects the OAEP branch, whose hash and mask
	 * settings come from the encrypted data.
	 */
	public static final String OID_RSAES_OAEP = "1.2.840.113549.1.1.7";

	/**
	 * Both fields are filled by init during authentication; initCipher needs them to create and
	 * key the cipher.
	 */
	private PrivateKey privateKey;
	private String providerName;

	public RSAKeyStoreDecryptor(CommonDevice device,
			IX509PublicKeyCertificate certificate) {
		super(device, certificate);
	}

	@Override
	protected void basicDeauthenticate() throws SecurityApplicationException {
		privateKey = null;
	}

	@Override
	protected IDecryptedData basicDecrypt(IEncryptedData encryptedData)
			throws SecurityApplicationException {
		// The cipher is built before the stream is opened, so an unsupported or mismatched
		// algorithm fails without reading any input.
		Cipher rsaCipher = initCipher(encryptedData);

		InputStream is = null;
		byte[] decryptedData;
		try {
			is = encryptedData.getLocator().getInputStream();
			// The whole ciphertext is read into memory and decrypted as one RSA block, so it must
			// equal the modulus size, for example 256 bytes for a 2048-bit key.
			decryptedData = rsaCipher.doFinal(StreamTools.getBytes(is));
		} catch (BadPaddingException e) {
			throw new SecurityApplicationException(e);
		} catch (IllegalBlockSizeException e) {
			throw new SecurityApplicationException(e);
		} catch (IOException e) {
			throw new SecurityApplicationException(e);
		} finally {
			// Runs on success and on every failure path, so the locator's stream is not left open.
			StreamTools.close(is);
		}
		ByteArrayLocator locator = new ByteArrayLocator(decryptedData, "decryptedData",
				"bin");
		return new DecryptedData(locator);
	}

	@Override
	protected void init(PrivateKey privateKey, String providerName)
			throws SecurityApplicationException {
		this.privateKey = privateKey;
		this.providerName = providerName;
	}

	protected Cipher initCipher(IEncryptedData encryptedData)
			throws SecurityApplicationException {
		Cipher rsaCipher;
		String algorithmOid = encryptedData.getAlgorithmOID();
		// A null OID makes the String switch throw NullPointerException before any case is tried.
		switch (algorithmOid) {
		case OID_RSA_PKCS1:
			try {
				// The PKCS#1 cipher comes from the encryptor's lookup, using the key's provider so
				// cipher and key match.
				rsaCipher = RSAKeyStoreEncryptor
						.lookupRSACipher(providerName);
				rsaCipher.init(Cipher.DECRYPT_MODE, privateKey);
			} catch (InvalidKeyException e) {
				String msg = Msg.getString(
						"KeyStoreDecryptor.ErrorWrongAlgorithm", //$NON-NLS-1$
						new Object[] {});
				throw new SecurityApplicationException(msg);
			} catch (NoSuchAlgorithmException e) {
				String msg = Msg.getString(
						"KeyStoreDecryptor.ErrorWrongAlgorithm", //$NON-NLS-1$
						new Object[] {});
				throw new SecurityApplicationException(msg);
			}
			break;
		case OID_RSAES_OAEP:
			try {
				// The encoded parameters from the encrypted data are decoded into OAEP settings;
				// they must match those used at encryption or the padding check fails in doFinal.
				rsaCipher = Cipher.getInstance("RSA/None/OAEPPadding",
						providerName);
				AlgorithmParameters algorithmParameters = AlgorithmParameters
						.getInstance("OAEP", providerName);
				algorithmParameters
						.init(encryptedData.getAlgorithmParameters());
				rsaCipher.init(Cipher.DECRYPT_MODE, privateKey,
						algorithmParameters);
			} catch (InvalidKeyException
					| NoSuchAlgorithmException | InvalidAlgorithmParameterException
					| NoSuchProviderException | NoSuchPaddingException e) {
				String msg = Msg.getString(
						"KeyStoreDecryptor.ErrorWrongAlgorithm", //$NON-NLS-1$
						new Object[] {});
				throw new SecurityApplicationException(msg);
			} catch (IOException e) {
				throw new SecurityApplicationException(e);
			}
			break;
		default:
			// Any other OID is rejected, and the message includes the offending identifier.
			throw new SecurityApplicationException(
					"Unsupported algorithm: " + algorithmOid);
		}
		return rsaCipher;
	}
}
