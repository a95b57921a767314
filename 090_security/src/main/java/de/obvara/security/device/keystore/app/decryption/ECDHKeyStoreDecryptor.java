/*
 * Decrypts by ECDH key agreement. The KeyAgreement is created and keyed with the certificate's
 * private key when authentication calls init. For each decryption, the encrypted data's bytes are
 * read as the originator's X.509-encoded EC public key and agreed against the stored key. The raw
 * shared secret, not a plaintext, is returned as the decrypted data. Deauthentication drops the
 * agreement, so decryption needs a fresh authentication after that.
 */
package de.obvara.security.device.keystore.app.decryption;

import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.crypt.DecryptedData;
import de.obvara.security.app.crypt.IDecryptedData;
import de.obvara.security.app.crypt.IEncryptedData;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.common.CommonDevice;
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

public class ECDHKeyStoreDecryptor extends CommonKeyStoreDecryptor {

	@SuppressWarnings("unused")
	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Keyed in init and nulled on deauthentication; basicDecrypt uses it without a null check.
	 */
	private KeyAgreement keyAgreement;

	public ECDHKeyStoreDecryptor(CommonDevice device,
			IX509PublicKeyCertificate certificate) {
		super(device, certificate);
	}

	@Override
	protected void basicDeauthenticate() throws SecurityApplicationException {
		keyAgreement = null;
	}

	@Override
	protected IDecryptedData basicDecrypt(IEncryptedData encryptedData)
			throws SecurityApplicationException {
		byte[] secret;
		try {
			// The public key is parsed with the "BC" provider, while the agreement uses the
			// provider the private key came from.
			KeyFactory factory = KeyFactory.getInstance("EC", "BC");
			// The payload is decoded as an X.509 SubjectPublicKeyInfo; any other content makes
			// generatePublic fail, and that failure is wrapped below.
			PublicKey originatorPublicKey = factory
					.generatePublic(new X509EncodedKeySpec(LocatorTools
							.getBytes(encryptedData.getLocator())));
			// A single phase with lastPhase true completes two-party ECDH. generateSecret then
			// resets the agreement to its keyed state, so the next decryption can reuse it.
			keyAgreement.doPhase(originatorPublicKey, true);
			secret = keyAgreement.generateSecret();
		} catch (GeneralSecurityException e) {
			throw new SecurityApplicationException(e);
		} catch (IOException e) {
			throw new SecurityApplicationException(e);
		}
		// The secret is as long as the curve's field size, for example 32 bytes for a 256-bit
		// curve.
		ByteArrayLocator locator = new ByteArrayLocator(secret, "decryptedData", "bin");
		return new DecryptedData(locator);
	}

	@Override
	protected void init(PrivateKey privateKey, String providerName)
			throws SecurityApplicationException {
		try {
			// The agreement comes from the key's own provider, which must support ECDH for this
			// key type.
			keyAgreement = KeyAgreement.getInstance("ECDH", providerName);
			keyAgreement.init(privateKey);
		} catch (InvalidKeyException e) {
			// All three failures give the same wrong-algorithm message without distinguishing the
			// cause.
			String msg = Msg.getString("KeyStoreDecryptor.ErrorWrongAlgorithm", //$NON-NLS-1$
					new Object[] {});
			throw new SecurityApplicationException(msg);
		} catch (NoSuchAlgorithmException e) {
			String msg = Msg.getString("KeyStoreDecryptor.ErrorWrongAlgorithm", //$NON-NLS-1$
					new Object[] {});
			throw new SecurityApplicationException(msg);
		} catch (NoSuchProviderException e) {
			String msg = Msg.getString("KeyStoreDecryptor.ErrorWrongAlgorithm", //$NON-NLS-1$
					new Object[] {});
			throw new SecurityApplicationException(msg);
		}
	}
}
