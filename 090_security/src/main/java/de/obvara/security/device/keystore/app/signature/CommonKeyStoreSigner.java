/*
 * Base for signers that sign for one certificate with a private key held by a keystore device.
 * Authentication first runs the superclass step. It then fetches the private key for the
 * certificate through its private key provider, using the PIN and the expanded prompt. Finally it
 * hands the key and provider name to the subclass's init, which prepares the signing engine. The
 * label is built from the certificate subject on first use and cached.
 */
package de.obvara.security.device.keystore.app.signature;

import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.signature.CommonSingleSigner;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.IPrincipal;
import de.obvara.security.device.common.CommonDevice;
import de.obvara.security.device.keystore.device.KeystoreDevice;
import de.obvara.security.keystore.environment.KeystoreEnvironment;
import de.obvara.security.privatekey.IPrivateKeyProvider;
import de.obvara.security.privatekey.PrivateKeyProviderTools;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.message.IMessage;
import de.obvara.tools.message.IMessageBundle;

import java.security.PrivateKey;
import java.util.Arrays;
import java.util.Collection;

/**
 * A base class for signers that use low level private keys from a key store
 * device.
 * 
 */
abstract public class CommonKeyStoreSigner extends CommonSingleSigner {

	/**
	 * Shared bundle holding the prompt, label and error texts of this package's signers.
	 */
	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Fixed list returned for every signer, whatever algorithm the key uses.
	 */
	public static final Collection<String> SUPPORTED_DIGEST_ALGORITHMS = Arrays
			.asList("MD5", "SHA-1", "SHA-256", "SHA-384", "SHA-512",
					"RIPEMD160", "RIPEMD256");

	/**
	 * Args key that the signer factory uses to look up a certificate provider before falling back
	 * to the device's own provider.
	 */
	public static final String ARG_SIGNER_STORE = "signerStore";

	private String label;

	/**
	 * Create a new signer instance on the device for the given signer
	 * certificate.
	 */
	protected CommonKeyStoreSigner(KeystoreDevice device,
			IX509PublicKeyCertificate certificate) {
		super(device);
		// The path starts with only the signer certificate; the factory may extend it through
		// buildCertificatePath.
		setCertificatePath(new IX509PublicKeyCertificate[] { certificate });
	}

	@Override
	protected IConversation<Void> basicAuthenticate() {
		// The key lookup runs only after the base authentication completes, so init is never
		// reached if that step fails.
		return super.basicAuthenticate().thenAccept(ignore -> {
			IPrivateKeyProvider provider = PrivateKeyProviderTools
					.getKeyProvider(getCertificate());
			IMessage prompt = getAuthenticationPromptExpanded();
			PrivateKey key = CommonDevice.getPrivateKey(getCertificate(), this,
					provider, getAuthenticationPin(), prompt);
			init(key, provider.getProviderName());
		});
	}

	protected IPrincipal createPrincipal(IX509PublicKeyCertificate certificate) {
		return getDevice().createPrincipal(certificate);
	}

	/**
	 * Default prompt text, filled with the subject label of the signer certificate.
	 */
	protected String getAuthenticationPromptDefault() {
		return Msg.getString(
				"KeyStoreSigner.passwordProvider.message", //$NON-NLS-1$
				new Object[] { CertificateTools.getSubjectLabel(getCertificate()) });
	}

	@Override
	public KeystoreDevice getDevice() {
		return (KeystoreDevice) super.getDevice();
	}

	public String getLabel() {
		// Computed once and cached, so it keeps the subject of whichever certificate was set at
		// the first call.
		if (label == null) {
			label = Msg.getString("KeyStoreSigner.label", //$NON-NLS-1$
					new Object[] {
							CertificateTools.getSubjectLabel(getCertificate()) });
		}
		return label;
	}

	/**
	 * Taken from the global keystore environment, so every keystore signer reports the same
	 * preferred hash.
	 */
	public String getPreferredHashAlgorithmName() {
		return KeystoreEnvironment.get().getSignatureHashAlgorithm();
	}

	public Collection<String> getSupportedHashAlgorithmNames() {
		return SUPPORTED_DIGEST_ALGORITHMS;
	}

	/**
	 * Called after each successful authentication; implementations must leave a ready engine for
	 * basicSignSingle.
	 */
	abstract protected void init(PrivateKey privateKey, String providerName)
			throws SecurityApplicationException;

	public boolean isBasic() {
		return true;
	}

	@Override
	public String toString() {
		return getLabel();
	}

}
