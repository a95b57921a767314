/*
 * Base for decryptors whose private key belongs to a keystore certificate. Authentication runs the
 * base class step first, then obtains the private key through the certificate's key provider using
 * the PIN and an expanded prompt. The key and that provider's name are passed to the subclass's
 * init, which must prepare whatever the subclass needs for decryption. The prompt and a cached
 * label both show the certificate's subject.
 */
package de.obvara.security.device.keystore.app.decryption;

import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.decryption.CommonDecryptor;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.common.CommonDevice;
import de.obvara.security.privatekey.IPrivateKeyProvider;
import de.obvara.security.privatekey.PrivateKeyProviderTools;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.message.IMessage;
import de.obvara.tools.message.IMessageBundle;

import java.security.PrivateKey;

public abstract class CommonKeyStoreDecryptor extends CommonDecryptor {

	@SuppressWarnings("unused")
	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Argument name the decryptor factory uses to select the certificate provider.
	 */
	public static final String ARG_DECRYPTOR_STORE = "decryptorStore";

	private IX509PublicKeyCertificate certificate;
	/**
	 * Only stored and returned by the accessors; authentication takes its secret from
	 * getAuthenticationPin instead.
	 */
	private char[] password;
	private String label;

	public CommonKeyStoreDecryptor(CommonDevice device,
			IX509PublicKeyCertificate certificate) {
		super(device);
		this.certificate = certificate;
	}

	@Override
	protected IConversation<Void> basicAuthenticate() {
		return super.basicAuthenticate().thenAccept(ignore -> {
			IPrivateKeyProvider provider = PrivateKeyProviderTools
					.getKeyProvider(getCertificate());
			IMessage prompt = getAuthenticationPromptExpanded();
			PrivateKey key = CommonDevice.getPrivateKey(getCertificate(), this,
					provider, getAuthenticationPin(), prompt);
			// The provider name comes from the key provider, so subclasses can create JCA objects
			// from the same provider that produced the key.
			init(key, provider.getProviderName());
		});
	}

	@Override
	protected String getAuthenticationPromptDefault() {
		return Msg
				.getString(
						"CommonKeyStoreDecryptor.passwordProvider.message", new Object[] { //$NON-NLS-1$
								CertificateTools.getSubjectLabel(getCertificate()), });
	}

	@Override
	public IX509PublicKeyCertificate getCertificate() {
		return certificate;
	}

	public String getLabel() {
		// Computed on first call and cached for later calls.
		if (label == null) {
			label = Msg.getString("CommonKeyStoreDecryptor.label", //$NON-NLS-1$
					new Object[] { CertificateTools
							.getSubjectLabel(getCertificate()), });
		}
		return label;
	}

	public char[] getPassword() {
		return password;
	}

	/**
	 * Called inside the authentication continuation with the freshly obtained key; exceptions
	 * thrown here propagate out of that step.
	 */
	protected abstract void init(PrivateKey privateKey, String providerName)
			throws SecurityApplicationException;

	public void setPassword(char[] password) {
		this.password = password;
	}
}
