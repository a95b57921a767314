/*
 * Signs a precomputed digest with RSASSA-PSS, using a private key from a keystore device. init
 * obtains a raw PSS Signature from the Bouncy Castle provider and keeps the key. Each
 * basicSignSingle call derives PSS parameters from the digest's algorithm name, applies them,
 * re-initialises signing and signs the digest bytes, reporting the result as a completed or failed
 * conversation. Deauthenticating or disposing clears both fields, so init must run again before
 * the next signature.
 */
package de.obvara.security.device.keystore.app.signature;

import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.keystore.device.KeystoreDevice;
import de.obvara.security.encoding.PSSEncoding;
import de.obvara.security.signature.common.ISignatureData;
import de.obvara.security.signature.common.IToBeSignedData;
import de.obvara.security.signature.common.SignatureData;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.conversation.impl.Conversation;
import de.obvara.tools.message.IMessageBundle;

import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Arrays;
import java.util.Collection;

public class RSASSAPSSKeyStoreSigner extends CommonKeyStoreSigner {

	private static final IMessageBundle Msg = PACKAGE.Messages;

    /**
     * Digest names this signer reports as supported; getSupportedHashAlgorithmNames returns this
     * same shared list instance.
     */
    public static final Collection<String> SUPPORTED_DIGEST_ALGORITHMS = Arrays.asList("MD5",
            "SHA-1", "SHA-256", "SHA-384",
            "SHA-512");

	private Signature signature;

	private PrivateKey privateKey;

	public RSASSAPSSKeyStoreSigner(KeystoreDevice keystore,
			IX509PublicKeyCertificate certificate) {
		super(keystore, certificate);
	}

	@Override
	protected void basicDeauthenticate() throws SecurityApplicationException {
		super.basicDeauthenticate();
		// Dropping the Signature and key means init must run before any further signing.
		signature = null;
		privateKey = null;
	}

	@Override
	protected void basicDispose() {
		super.basicDispose();
		signature = null;
		privateKey = null;
	}

	protected IConversation<ISignatureData> basicSignSingle(
			IToBeSignedData data) {
		try {
            // The parameters follow the digest, so a SHA-256 digest yields PSS parameters built
            // for SHA-256.
            AlgorithmParameterSpec pssSpec = PSSEncoding.createPSSParameterSpec(data.getDigest().getAlgorithmName());
            setAlgorithmParameterSpec(pssSpec);
			signature.setParameter(getAlgorithmParameterSpec());
			// Signing is re-initialised with the key stored by init after the parameters change.
			signature.initSign(privateKey);
			byte[] decodedDigest = data.getDigest().getBytes();
			// Only the digest bytes are fed in, because the raw PSS Signature signs a precomputed
			// hash.
			signature.update(decodedDigest);
			byte[] bSignature = signature.sign();
            return Conversation.completed(SignatureData.create(bSignature));
		} catch (InvalidAlgorithmParameterException e) {
			return Conversation
					.failed(new SecurityApplicationException(
                            Msg.getString("KeyStoreSigner.ErrorWrongAlgorithm"), e));
        } catch (GeneralSecurityException e) {
            String msg = Msg.getString("KeyStoreSigner.ExUnexpected");
			return Conversation.failed(new SecurityApplicationException(msg, e));
		}
    }

    public String getEncryptionAlgorithmName() {
        return "RSA";
    }

    @Override
    public Collection<String> getSupportedHashAlgorithmNames() {
        return SUPPORTED_DIGEST_ALGORITHMS;
    }

	@Override
	protected void init(PrivateKey privateKey, String providerName)
			throws SecurityApplicationException {
		try {
			signature = Signature.getInstance("RAWRSASSA-PSS", "BC");
			signature.initSign(privateKey);
			// The key is kept only after initSign accepted it; otherwise init throws and the field
			// is unchanged.
			this.privateKey = privateKey;
		} catch (GeneralSecurityException e) {
			throw new SecurityApplicationException(
                    Msg.getString("KeyStoreSigner.ErrorWrongAlgorithm"), e);
        }
    }

}
