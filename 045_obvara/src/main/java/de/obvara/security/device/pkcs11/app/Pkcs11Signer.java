/*
 * Base class for signers that hold a private key object on a PKCS#11 device and produce signatures
 * through it. basicSignSingle takes the digest, lets the subclass refresh its parameter spec,
 * acquires a session from the device, calls the subclass's sign and releases the session in a
 * finally block, returning a completed or failed conversation. Subclasses supply only the
 * mechanism call.
 */
package de.obvara.security.device.pkcs11.app;

import de.obvara.security.algorithm.common.EncryptionAlgorithm;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.signature.CommonSingleSigner;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.pkcs11.Pkcs11Exception;
import de.obvara.security.device.pkcs11.device.Pkcs11Device;
import de.obvara.security.signature.common.ISignatureData;
import de.obvara.security.signature.common.IToBeSignedData;
import de.obvara.security.signature.common.SignatureData;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.conversation.impl.Conversation;
import de.obvara.tools.digest.IDigest;

import iaik.pkcs.pkcs11.Session;
import iaik.pkcs.pkcs11.TokenException;
import iaik.pkcs.pkcs11.objects.PrivateKey;

import java.io.IOException;
import java.util.Collection;
import java.util.List;

public abstract class Pkcs11Signer extends CommonSingleSigner {

	/**
	 * Subclasses must accept every name listed here; Pkcs11RsaPssSigner maps exactly these nine.
	 */
	private static final List<String> SUPPORTED_HASH_ALGORITHM_NAMES = List
			.of("SHA-1",
					"SHA-224",
					"SHA-256",
					"SHA-384",
					"SHA-512",
					"SHA3-224",
					"SHA3-256",
					"SHA3-384",
					"SHA3-512");

	private PrivateKey privateKey;

	private EncryptionAlgorithm encryptionAlgorithm;

	protected Pkcs11Signer(Pkcs11Device device,
			EncryptionAlgorithm encryptionAlgorithm,
			PrivateKey privateKey,
			IX509PublicKeyCertificate certificate) {
		super(device);
		this.encryptionAlgorithm = encryptionAlgorithm;
		this.privateKey = privateKey;

		// The certificate path holds only the given certificate, with no chain.
		setCertificatePath(new IX509PublicKeyCertificate[] { certificate });
	}

	public boolean isBasic() {
		return true;
	}

	public Collection<String> getSupportedHashAlgorithmNames() {
		return SUPPORTED_HASH_ALGORITHM_NAMES;
	}

	public String getEncryptionAlgorithmName() {
		return encryptionAlgorithm.getName();
	}

	@Override
	public void setHashAlgorithmName(String hashAlgorithmName) throws SecurityApplicationException {
		super.setHashAlgorithmName(hashAlgorithmName);
		// Runs after the superclass accepts the name, so a name it rejects never reaches the
		// subclass hook.
		initializeAlgorithmParameterSpec(hashAlgorithmName);
	}

	protected void initializeAlgorithmParameterSpec(String hashAlgorithmName) {
		// Do nothing by default
	}

	@Override
	protected Pkcs11Device basicGetDevice() {
		return (Pkcs11Device) super.basicGetDevice();
	}

	protected IConversation<ISignatureData> basicSignSingle(IToBeSignedData toBeSignedData) {

		IDigest digest = toBeSignedData.getDigest();
		// Derived again from the digest here so the spec matches this digest even if no hash name
		// was set beforehand.
		initializeAlgorithmParameterSpec(digest.getAlgorithmName());

		try {
			Session session = basicGetDevice().acquireSession();
			try {
				byte[] signedData = sign(session, privateKey, digest);
				return Conversation.completed(SignatureData.create(signedData));
			} catch (IOException | TokenException e) {
				throw new Pkcs11Exception(
						PACKAGE.Messages.getString("Pkcs11Signer.signatureCreationFailed"), e);
			} finally {
				// Released in finally so a signing failure does not leak the session.
				basicGetDevice().releaseSession(session);
			}
		} catch (Pkcs11Exception e) {
			// Any Pkcs11Exception raised inside, including the wrapped signing failure, is
			// returned as a failed conversation rather than thrown.
			return Conversation.failed(e);
		}
	}

	protected abstract byte[] sign(Session session, PrivateKey privateKey, IDigest digest)
			throws IOException, TokenException;

}
