/*
 * Signs already-hashed data with an ECDSA private key. init creates a NONEwithECDSA Signature
 * bound to the key, basicSign pulls the hash bytes out of the encoded input and signs them, and
 * deauthentication or disposal drops the engine.
 */
package de.obvara.security.device.keystore.signing;

import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.keystore.device.KeystoreDevice;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.message.IMessageBundle;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.AlgorithmParameterSpec;

public class ECDSAKeyStoreSigner extends CommonKeyStoreSigner {

	static private final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Set by init and cleared on deauthentication and disposal; reused for each sign, since
	 * Signature.sign resets to the state after initSign.
	 */
	private Signature signature;

	public ECDSAKeyStoreSigner(KeystoreDevice device, IX509PublicKeyCertificate certificate) {
		super(device, certificate);
	}

	@Override
	protected void basicDeauthenticate() throws SecurityApplicationException {
		super.basicDeauthenticate();
		signature = null;
	}

	@Override
	protected void basicDispose() {
		super.basicDispose();
		signature = null;
	}

	@Override
	protected byte[] basicSign(byte[] rawData) throws SecurityApplicationException {
		try {
			// NONEwithECDSA does no hashing itself, so only the hash bytes from DigestTools.decode
			// are fed in; decode failures arrive as IOException.
			byte[] hashBytes = DigestTools.decode(rawData)
					.getBytes();
			signature.update(hashBytes);
			return signature.sign();
		} catch (SignatureException | IOException e) {
			String message = Msg.getString("KeyStoreSigner.ExUnexpected");
			throw new SecurityApplicationException(message, e);
		}
	}

	@Override
	public AlgorithmParameterSpec getAlgorithmParameterSpec() {
		// ECDSA needs no extra parameters here, so none are reported.
		return null;
	}

	@Override
	public String getEncryptionAlgorithmName() {
		return "ECDSA";
	}

	@Override
	protected void init(PrivateKey privateKey, String providerName) throws SecurityApplicationException {
		try {
			// NONEwithECDSA signs the given bytes as they are, using the key's provider, or BC if
			// none is given.
			signature = Signature.getInstance("NONEwithECDSA", providerName != null ? providerName : "BC");
			signature.initSign(privateKey);
		} catch (GeneralSecurityException e) {
			// GeneralSecurityException covers unknown algorithm, missing provider and unusable key
			// alike; all give the same message.
			throw new SecurityApplicationException(Msg.getString("KeyStoreSigner.ErrorWrongAlgorithm"), e);
		}
	}
}
