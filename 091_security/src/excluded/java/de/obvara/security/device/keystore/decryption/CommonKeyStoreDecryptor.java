/*
 * Base for decryptors whose private key sits in a keystore device. basicAuthenticate loads the key
 * for the fixed certificate with the PIN and the expanded prompt. It then hands the key and the
 * key provider's name to the abstract init, where each subclass prepares its own algorithm for
 * later decryption. The certificate subject label feeds both the default prompt and the cached
 * label.
 */
package de.obvara.security.device.keystore.decryption;

import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.decryption.CommonDecryptor;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.common.CommonDevice;
import de.obvara.security.privatekey.IPrivateKeyProvider;
import de.obvara.security.privatekey.PrivateKeyProviderTools;
import de.obvara.tools.message.IMessage;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

import java.security.PrivateKey;

/**
 * Implementation of an decryptor for keystores like embedded JKS or PKCS#12 or
 * smartcards.
 * 
 */
public abstract class CommonKeyStoreDecryptor extends CommonDecryptor{

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Name of the keystore used to look up the decryptor certificate.
	 */
	public static final String ARG_DECRYPTOR_STORE = "decryptorStore"; //$NON-NLS-1$

	/**
	 * Decryptor certificate, fixed at construction and read through getCertificate.
	 */
	private IX509PublicKeyCertificate certificate;

	/**
	 * Stored and returned as the same array, without copying.
	 */
	private char[] password;

	private String label;

	public CommonKeyStoreDecryptor(IDevice device,
			IX509PublicKeyCertificate certificate) {
		super(device);
		this.certificate = certificate;
	}

	@Override
	protected void basicAuthenticate() throws SecurityApplicationException {
		super.basicAuthenticate();
		IPrivateKeyProvider keyProvider = PrivateKeyProviderTools
				.getKeyProvider(getCertificate());
		IMessage message = MessageTools.createMessage("",
				getAuthenticationPromptExpanded());
		// The key is obtained the same way as for signing, with the PIN set by the factory.
		PrivateKey privateKey = CommonDevice.getPrivateKey(getCertificate(),
				this, keyProvider, getAuthenticationPin(), message);
		// init gets the name of the provider that supplied the key, so subclasses can build their
		// engines on that provider.
		init(privateKey, keyProvider.getProviderName());
	}

	protected String getAuthenticationPromptDefault() {
		return Msg
				.getString(
						"CommonKeyStoreDecryptor.passwordProvider.message",//$NON-NLS-1$
						new Object[] {CertificateTools.getSubjectLabel(getCertificate()) });
	}

	@Override
	public IX509PublicKeyCertificate getCertificate() {
		return certificate;
	}

	/**
	 * Built on first call and cached afterwards.
	 */
	public String getLabel() {
		if (label == null) {
			label = Msg.getString(
					"CommonKeyStoreDecryptor.label", //$NON-NLS-1$
					new Object[] { CertificateTools.getSubjectLabel(getCertificate()) });
		}
		return label;
	}

	public char[] getPassword() {
		return password;
	}

	/**
	 * Called by every basicAuthenticate with the freshly loaded key. Implementations keep whatever
	 * basicDecrypt will need.
	 */
	protected abstract void init(PrivateKey privateKey, String providerName)
			throws SecurityApplicationException;

	public void setPassword(char[] password) {
		this.password = password;
	}

}
