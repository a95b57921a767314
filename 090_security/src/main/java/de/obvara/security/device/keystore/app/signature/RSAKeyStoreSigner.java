/*
 * Signs by encrypting the encoded digest with the private key through a Cipher using PKCS#1
 * padding. The cipher is created by init after authentication and cleared on deauthentication and
 * disposal. Signing therefore only works between a successful authenticate and the next
 * deauthenticate.
 */
package de.obvara.security.device.keystore.app.signature;

import de.obvara.security.algorithm.rsa.RsaTools;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.keystore.device.KeystoreDevice;
import de.obvara.security.signature.common.ISignatureData;
import de.obvara.security.signature.common.IToBeSignedData;
import de.obvara.security.signature.common.SignatureData;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.conversation.impl.Conversation;
import de.obvara.tools.message.IMessageBundle;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

/**
 * This implementation of
 * {@link de.obvara.security.app.signature.ISigner} accesses a private key
 * handle using the java {@link Cipher} api and PKCS#1 padding.
 * 
 */
public class RSAKeyStoreSigner extends CommonKeyStoreSigner {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Null before init and after deauthentication or disposal.
	 */
	private Cipher rsaCipher;

	/**
	 * Create a new signer instance on the device for the given signer
	 * certificate.
	 */
	public RSAKeyStoreSigner(KeystoreDevice device,
			IX509PublicKeyCertificate certificate) {
		super(device, certificate);
	}

	@Override
	protected void basicDeauthenticate() throws SecurityApplicationException {
		super.basicDeauthenticate();
		rsaCipher = null;
	}

	@Override
	protected void basicDispose() {
		super.basicDispose();
		rsaCipher = null;
	}

	protected IConversation<ISignatureData> basicSignSingle(
			IToBeSignedData data) {
		try {
			// Uses the encoded digest, whereas the ECDSA signer feeds the plain digest bytes into
			// a Signature.
			byte[] pkcs1 = rsaCipher.doFinal(data.getEncodedDigest());
			return Conversation.completed(SignatureData.create(pkcs1));
		} catch (IllegalBlockSizeException e) {
			String msg = Msg.getString("KeyStoreSigner.ExUnexpected"); //$NON-NLS-1$
			return Conversation
					.failed(new SecurityApplicationException(msg, e));
		} catch (BadPaddingException e) {
			String msg = Msg.getString("KeyStoreSigner.ExUnexpected"); //$NON-NLS-1$
			return Conversation
					.failed(new SecurityApplicationException(msg, e));
		}
	}

	public String getEncryptionAlgorithmName() {
		return "RSA";
	}

	@Override
	protected void init(PrivateKey privateKey, String providerName)
			throws SecurityApplicationException {
		try {
			// Looks up the cipher for the provider that supplied the key, so the key and the
			// cipher come from the same provider.
			rsaCipher = RsaTools.lookupRSACipher(providerName);
			// Encrypt mode with a private key performs the RSA private-key operation that produces
			// the signature value.
			rsaCipher.init(Cipher.ENCRYPT_MODE, privateKey);
		} catch (InvalidKeyException e) {
			// Both key and algorithm failures are reported with the same wrong-algorithm message.
			throw new SecurityApplicationException(
					Msg.getString("KeyStoreSigner.ErrorWrongAlgorithm"), e); //$NON-NLS-1$
		} catch (NoSuchAlgorithmException e) {
			throw new SecurityApplicationException(
					Msg.getString("KeyStoreSigner.ErrorWrongAlgorithm"), e); //$NON-NLS-1$
		}
	}

}
