/*
 * Recovers a shared secret by ECDH. init creates a KeyAgreement on the key's provider and
 * initializes it with the private key. basicDecrypt reads the encrypted data's bytes as the other
 * party's X.509-encoded EC public key and runs the single agreement phase. It returns the raw
 * secret as the decrypted data. The agreement exists only between authentication and
 * deauthentication.
 */
package de.obvara.security.device.keystore.decryption;

import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.crypt.DecryptedData;
import de.obvara.security.app.crypt.IDecryptedData;
import de.obvara.security.app.crypt.IEncryptedData;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.IDevice;
import de.obvara.tools.locator.ByteArrayLocator;
import de.obvara.tools.locator.LocatorTools;
import de.obvara.tools.message.IMessageBundle;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.KeyAgreement;

/**
 * KeyStoreDecryptor implementation with ECDH
 */
public class ECDHKeyStoreDecryptor extends CommonKeyStoreDecryptor {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Provider from init. It is used for the KeyAgreement but not for the key factory in
	 * basicDecrypt.
	 */
	private String providerName;

	/**
	 * Null until init runs and again after deauthentication, so basicDecrypt depends on prior
	 * authentication.
	 */
	private KeyAgreement keyAgreement;

	public ECDHKeyStoreDecryptor(IDevice device,
			IX509PublicKeyCertificate certificate) {
		super(device, certificate);
	}

	/*
	 * @see de.obvara.security.app.authentication.CommonAuthenticator#
	 * basicDeauthenticate()
	 */
	protected void basicDeauthenticate() throws SecurityApplicationException {
		keyAgreement = null;
		providerName = null;
	}

	/*
	 * @see
	 * de.obvara.security.app.decryption.CommonDecryptor#basicDecrypt(de.obvara
	 * .security.app.crypt.IEncryptedData)
	 */
	protected IDecryptedData basicDecrypt(IEncryptedData encryptedData)
			throws SecurityApplicationException {
		byte[] keyBytes;
		try {
			// The public key is always parsed by the BC EC key factory, independent of the
			// agreement's provider.
			KeyFactory keyFactory = KeyFactory.getInstance("EC", "BC");
			// The entire content of the locator must be the encoded public key, in X.509
			// SubjectPublicKeyInfo form.
			PublicKey publicKey = keyFactory.generatePublic(new X509EncodedKeySpec(
					LocatorTools.getBytes(encryptedData.getLocator())));
			// Two-party ECDH has exactly one phase, so lastPhase is true. generateSecret resets
			// the agreement, which keeps the same private key for the next call.
			keyAgreement.doPhase(publicKey, true);
			keyBytes = keyAgreement.generateSecret();
		} catch (GeneralSecurityException e) {
			throw new SecurityApplicationException(e);
		} catch (IOException e) {
			throw new SecurityApplicationException(e);
		}
		// The shared secret is returned unchanged, with no key derivation, under the name
		// "decryptedData" and extension "bin".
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
		try {
			this.providerName = providerName;
			// All three failures give the same wrong-algorithm message, and the cause is not
			// attached.
			keyAgreement = KeyAgreement.getInstance("ECDH", providerName);
			keyAgreement.init(privateKey);
		} catch (InvalidKeyException e) {
			String string = Msg.getString("KeyStoreDecryptor.ErrorWrongAlgorithm"); //$NON-NLS-1$
			throw new SecurityApplicationException(string);
		} catch (NoSuchAlgorithmException e) {
			String string = Msg.getString("KeyStoreDecryptor.ErrorWrongAlgorithm"); //$NON-NLS-1$
			throw new SecurityApplicationException(string);
		} catch (NoSuchProviderException e) {
			String string = Msg.getString("KeyStoreDecryptor.ErrorWrongAlgorithm"); //$NON-NLS-1$
			throw new SecurityApplicationException(string);
		}
	}

}
