/*
 * Decrypts RSA-encrypted data with a keystore private key, choosing the padding from the algorithm
 * OID carried by the data. init only stores the key and provider name. Each basicDecrypt builds a
 * new cipher through initCipher, either OAEP with hash and mask parameters from the data or
 * PKCS#1, using the lookup helpers of the encryptor classes. It then decrypts the data's entire
 * content in one call. Deauthentication clears the key.
 */
package de.obvara.security.device.keystore.decryption;

import de.obvara.security.algorithm.common.DigestAlgorithm;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.crypt.DecryptedData;
import de.obvara.security.app.crypt.IDecryptedData;
import de.obvara.security.app.crypt.IEncryptedData;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.keystore.encryption.RSAESOAEPKeyStoreEncryptor;
import de.obvara.security.device.keystore.encryption.RSAKeyStoreEncryptor;
import de.obvara.tools.locator.ByteArrayLocator;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.stream.StreamTools;

import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

import org.bouncycastle.asn1.pkcs.RSAESOAEPparams;

/**
 * KeyStoreDecryptor implementation with RSA
 */
public class RSAKeyStoreDecryptor extends CommonKeyStoreDecryptor {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	public static final String RSA_PKCS1_ECB = "RSA/ECB/PKCS1PADDING";

	public static final String RSA_PKCS1_NONE = "RSA/NONE/PKCS1PADDING";

	/**
	 * OID that initCipher maps to the PKCS#1 cipher lookup.
	 */
	public static final String OID_RSA_PKCS1 = "1.2.840.113549.1.1.1";

	/**
	 * OID that makes initCipher read OAEP parameters from the encrypted data.
	 */
	public static final String OID_RSAES_OAEP = "1.2.840.113549.1.1.7";

	/**
	 * Provider from init, on which every cipher in initCipher is looked up.
	 */
	private String providerName;

	/**
	 * Kept from authentication until deauthentication, and used by every initCipher call.
	 */
	private PrivateKey privateKey;

	public RSAKeyStoreDecryptor(IDevice device,
			IX509PublicKeyCertificate certificate) {
		super(device, certificate);
	}

	/*
	 * @see de.obvara.security.app.authentication.CommonAuthenticator#
	 * basicDeauthenticate()
	 */
	protected void basicDeauthenticate() throws SecurityApplicationException {
		privateKey = null;
	}

	/*
	 * @see
	 * de.obvara.security.app.decryption.CommonDecryptor#basicDecrypt(de.obvara
	 * .security.app.crypt.IEncryptedData)
	 */
	protected IDecryptedData basicDecrypt(IEncryptedData encryptedData)
			throws SecurityApplicationException {
		// A new cipher is built for each call, so nothing carries over between decryptions.
		Cipher cipher = initCipher(encryptedData);
		byte[] keyBytes;
		InputStream in = null;
		try {
			in = encryptedData.getLocator().getInputStream();
			// The whole stream is read into memory and decrypted in one doFinal, so the input must
			// be a single RSA block.
			keyBytes = cipher.doFinal(StreamTools.toByteArray(in));
		} catch (BadPaddingException e) {
			throw new SecurityApplicationException(e);
		} catch (IllegalBlockSizeException e) {
			throw new SecurityApplicationException(e);
		} catch (IOException e) {
			throw new SecurityApplicationException(e);
		} finally {
			// Closes the stream on every path, including a failed decryption.
			StreamTools.close(in);
		}
		ByteArrayLocator locator = new ByteArrayLocator(keyBytes,
				"decryptedData", "bin");//$NON-NLS-1$
		return new DecryptedData(locator);
	}

	/*
	 * @see
	 * de.obvara.security.device.keystore.decryption.CommonKeyStoreDecryptor#
	 * init(java.security.PrivateKey, java.lang.String)
	 */
	@Override
	protected void init(PrivateKey privateKey, String providerName)
			throws SecurityApplicationException {
		this.privateKey = privateKey;
		this.providerName = providerName;
	}

	protected Cipher initCipher(IEncryptedData encryptedData)
			throws SecurityApplicationException {
		Cipher result;
		String algoOID = encryptedData.getAlgorithmOID();
		// A switch on a String throws NullPointerException if the data carries no OID.
		switch(algoOID){
		case OID_RSAES_OAEP:
			try {
				// Parses the data's algorithm parameters as RSAES-OAEP-params.
				RSAESOAEPparams params = RSAESOAEPparams
						.getInstance(encryptedData.getAlgorithmParameters());
				String hashAlgorithm = null;
				// An unknown hash OID leaves hashAlgorithm null, and that null is passed on to the
				// cipher lookup as is.
				DigestAlgorithm lookupByOid = DigestAlgorithm
						.lookupAlgorithm(params.getHashAlgorithm().getAlgorithm()
								.getId());
				if (lookupByOid != null) {
					hashAlgorithm = lookupByOid.getName();
				}
				// only MGF1 is supported as mask generation function
				switch(params.getMaskGenAlgorithm().getAlgorithm().getId()){
				// Identifier of MGF1, the only mask function accepted. Any other OID becomes
				// NoSuchAlgorithmException and so the wrong-algorithm message.
				case "1.2.840.113549.1.1.8":
					result = RSAESOAEPKeyStoreEncryptor
					.lookupRSAESOAEPCipher(hashAlgorithm,
							"mgf1", providerName);
					// The cipher built from the data's parameters is put into decrypt mode with
					// the stored key.
					result.init(Cipher.DECRYPT_MODE, privateKey);
					break;
				default:
					throw new NoSuchAlgorithmException(params.getMaskGenAlgorithm().getAlgorithm().getId());
				}
				return result;
			} catch (InvalidKeyException e) {
				// Key and algorithm errors share one message, and the cause is not attached.
				String string = Msg.getString("KeyStoreDecryptor.ErrorWrongAlgorithm"); //$NON-NLS-1$
				throw new SecurityApplicationException(string);
			} catch (NoSuchAlgorithmException e) {
				String string = Msg.getString("KeyStoreDecryptor.ErrorWrongAlgorithm"); //$NON-NLS-1$
				throw new SecurityApplicationException(string);
			}
		case RSAKeyStoreDecryptor.OID_RSA_PKCS1:
			try {
				// Uses the same PKCS#1 lookup as the encryptor, on the key's provider.
				result = RSAKeyStoreEncryptor.lookupRSACipher(providerName);
				result.init(Cipher.DECRYPT_MODE, privateKey);
			} catch (InvalidKeyException e) {
				String string = Msg.getString("KeyStoreDecryptor.ErrorWrongAlgorithm"); //$NON-NLS-1$
				throw new SecurityApplicationException(string);
			} catch (NoSuchAlgorithmException e) {
				String string = Msg.getString("KeyStoreDecryptor.ErrorWrongAlgorithm"); //$NON-NLS-1$
				throw new SecurityApplicationException(string);
			}
			return result;
		default:
			// Any other OID is rejected, and the OID appears in the message.
			throw new SecurityApplicationException("Unsupported algorithm: " + algoOID);
		}
		
	}

}
