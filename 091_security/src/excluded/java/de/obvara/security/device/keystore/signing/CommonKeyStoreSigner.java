/*
 * Supplies the shared base for signers whose private key comes from a keystore device. The
 * constructor starts the certificate path with the signer certificate alone. Authentication
 * fetches the private key and passes it, with its provider name, to the subclass's init, which
 * builds the actual signing engine. Label and default prompt come from the certificate's subject
 * label, principals from the device, and the preferred hash from the keystore environment.
 */
package de.obvara.security.device.keystore.signing;

import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.signature.CommonSigner;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.IPrincipal;
import de.obvara.security.device.common.CommonDevice;
import de.obvara.security.device.keystore.device.KeystoreDevice;
import de.obvara.security.keystore.environment.KeystoreEnvironment;
import de.obvara.security.privatekey.IPrivateKeyProvider;
import de.obvara.security.privatekey.PrivateKeyProviderTools;
import de.obvara.tools.message.IMessage;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

import java.security.PrivateKey;
import java.util.Arrays;
import java.util.Collection;

/**
 * ISigner implementation around a PrivateKey from a keystore.
 */
public abstract class CommonKeyStoreSigner extends CommonSigner {

	static private final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * The list of supported digest algorithms is predefined.
	 */
	final static public Collection<String> SUPPORTED_DIGEST_ALGORITHMS = Arrays.asList("MD5", "SHA1", "SHA256", "SHA384",
			"SHA512", "RIPEMD160", "RIPEMD256");

	/**
	 * Argument key that KeyStoreSignerFactory passes to CertificateProviderTools when it selects
	 * the certificate provider.
	 */
	final static public String ARG_SIGNER_STORE = "signerStore";

	/**
	 * Filled lazily by getLabel and kept for the signer's lifetime.
	 */
	private String label;

	protected CommonKeyStoreSigner(KeystoreDevice device, IX509PublicKeyCertificate certificate) {
		super(device);
		// One-element path holding only the signer certificate; the factory may later call
		// buildCertificatePath to fill in the chain.
		setCertificatePath(new IX509PublicKeyCertificate[] { certificate });
	}

	@Override
	protected void basicAuthenticate() throws SecurityApplicationException {
		super.basicAuthenticate();
		// The key provider is chosen from the certificate, and its name is passed to init so the
		// engine uses the matching JCA provider.
		IPrivateKeyProvider privateKeyProvider = PrivateKeyProviderTools.getKeyProvider(getCertificate());
		IMessage authenticationPrompt = MessageTools.createMessage("",
				getAuthenticationPromptExpanded());
		PrivateKey privateKey = CommonDevice.getPrivateKey(getCertificate(), this, privateKeyProvider,
				getAuthenticationPin(), authenticationPrompt);
		// Runs last because subclasses build their Signature or Cipher from this key; basicSign
		// reads the field set here.
		init(privateKey, privateKeyProvider.getProviderName());
	}

	@Override
	protected IPrincipal createPrincipal(IX509PublicKeyCertificate certificate) {
		return getDevice().createPrincipal(certificate);
	}

	@Override
	public int getApproximatedContainerSize() {
		// Fixed estimate of 16 * 1024 = 16384 bytes, regardless of key size or certificate path
		// length.
		return 16 * 1024;
	}

	@Override
	protected String getAuthenticationPromptDefault() {
		return Msg.getString("KeyStoreSigner.passwordProvider.message",
				CertificateTools.getSubjectLabel(getCertificate()));
	}

	@Override
	public KeystoreDevice getDevice() {
		return (KeystoreDevice) super.getDevice();
	}

	@Override
	public String getLabel() {
		// Built on the first call and then cached, so later calls return the same string.
		if (label == null) {
			label = Msg.getString("KeyStoreSigner.label",
					CertificateTools.getSubjectLabel(getCertificate()));
		}
		return label;
	}

	@Override
	public String getPreferredHashAlgorithmName() {
		// Read from the global keystore environment on every call, so changes there take effect at
		// once.
		return KeystoreEnvironment.get()
				.getSignatureHashAlgorithm();
	}

	@Override
	public Collection<String> getSupportedHashAlgorithmNames() {
		return SUPPORTED_DIGEST_ALGORITHMS;
	}

	/**
	 * Called from basicAuthenticate once the key is available; implementations must leave their
	 * engine ready for basicSign or throw.
	 */
	abstract protected void init(PrivateKey privateKey, String providerName) throws SecurityApplicationException;

	/**
	 * A {@link CommonKeyStoreSigner} is a basic signer, i.e. it holds a reference
	 * to the private key itself
	 */
	@Override
	public boolean isBasic() {
		return true;
	}

	@Override
	public String toString() {
		// Delegates to getLabel, so the first toString call builds and caches the label.
		return getLabel();
	}
}
