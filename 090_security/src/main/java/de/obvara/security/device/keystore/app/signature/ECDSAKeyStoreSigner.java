package de.obvara.security.device.keystore.app.signature;

import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.keystore.device.KeystoreDevice;
import de.obvara.security.signature.common.ISignatureData;
import de.obvara.security.signature.common.IToBeSignedData;
import de.obvara.security.signature.common.SignatureData;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.conversation.impl.Conversation;
import de.obvara.tools.message.IMessageBundle;

import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;

/**
 * This implementation of
 * {@link de.obvara.security.app.signature.ISigner} signs the precomputed
 * digest with a private key using the java {@link Signature} api
 * (NONEwithECDSA).
 * 
 */
public class ECDSAKeyStoreSigner extends CommonKeyStoreSigner {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private Signature signature;

	/**
	 * Create a new signer instance on the device for the given signer
	 * certificate.
	 */
	public ECDSAKeyStoreSigner(KeystoreDevice device,
			IX509PublicKeyCertificate certificate) {
		super(device, certificate);
	}

	@Override
	protected void basicDeauthenticate() throws SecurityApplicationException {
		super.basicDeauthenticate();
		// The signature object holds the initialised private key, so it is dropped on
		// deauthentication and disposal.
		signature = null;
	}

	@Override
	protected void basicDispose() {
		super.basicDispose();
		signature = null;
	}

	protected IConversation<ISignatureData> basicSignSingle(
			IToBeSignedData data) {
		try {
			// NONEwithECDSA signs the bytes as given, so the digest is passed in raw, without any
			// DigestInfo wrapping.
			byte[] decodedDigest = data.getDigest().getBytes();
			signature.update(decodedDigest);
			byte[] bSignature = signature.sign();
			return Conversation.completed(SignatureData.create(bSignature));
		} catch (SignatureException e) {
			String msg = Msg.getString("KeyStoreSigner.ExUnexpected"); //$NON-NLS-1$
			return Conversation
					.failed(new SecurityApplicationException(msg, e));
		}
	}

	public String getEncryptionAlgorithmName() {
		return "ECDSA";
	}

	@Override
	protected void init(PrivateKey privateKey, String providerName)
			throws SecurityApplicationException {
		try {
			// Asks for the key's provider, or for "BC" if none is given; the provider must be
			// registered, otherwise this fails with the wrong-algorithm message.
			signature = Signature.getInstance("NONEwithECDSA", providerName != null ? providerName : "BC");
			signature.initSign(privateKey);
		} catch (GeneralSecurityException e) {
			throw new SecurityApplicationException(
					Msg.getString("KeyStoreSigner.ErrorWrongAlgorithm"), e); //$NON-NLS-1$
		}
	}

}
