/*
 * Signs with the private key behind one keystore certificate. basicAuthenticate loads that key
 * through the certificate's key provider, using the PIN and the expanded prompt, and then sets up
 * an RSA cipher in encrypt mode with the key. basicSign passes the encoded digest through that
 * cipher, so authentication must run before any signing. Deauthentication drops the cipher, and
 * disposal drops both the cipher and the certificate. The label is built once from the certificate
 * subject and then cached.
 */
package de.obvara.security.device.keystore.authentication;

import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.authentication.CommonAuthenticator;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.common.CommonDevice;
import de.obvara.security.privatekey.IPrivateKeyProvider;
import de.obvara.security.privatekey.PrivateKeyProviderTools;
import de.obvara.tools.message.IMessage;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * Implementation of an authenticator for keystores like smartcards or other
 * token.
 * 
 */
public class KeyStoreAuthenticator extends CommonAuthenticator {


	/**
	 * Package message bundle, used for the error texts, the default prompt and the label.
	 */
	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Name of the keystore used to look up the signer certificate.
	 */
	public static final String ARG_SIGNER_STORE = "signerStore";

	/**
	 * Transformation tried second, when the provider does not know the RSA/NONE form.
	 */
	private static final String RSA_PKCS1_ECB = "RSA/ECB/PKCS1PADDING";

	/**
	 * Transformation tried first by lookupRSACipher.
	 */
	public static final String RSA_PKCS1_NONE = "RSA/NONE/PKCS1PADDING";

	/**
	 * Signer certificate, fixed at construction and cleared by basicDispose.
	 */
	private IX509PublicKeyCertificate certificate;

	private String label;

	/**
	 * Set only by basicAuthenticate. It is null before that and after deauthentication or
	 * disposal, and basicSign needs it to be non-null.
	 */
	private Cipher rsaCipher;

	/**
	 * Asks the named provider for RSA with PKCS#1 padding, first as RSA/NONE and then as RSA/ECB
	 * if that algorithm is missing. An unknown provider becomes an unchecked
	 * IllegalStateException. A missing padding is rethrown as NoSuchAlgorithmException, so callers
	 * handle only one checked type.
	 */
	public static Cipher lookupRSACipher(String providerName)
			throws NoSuchAlgorithmException {
		Cipher cipher;
		try {
			try {
				cipher = Cipher.getInstance(RSA_PKCS1_NONE, providerName);
			} catch (NoSuchAlgorithmException e) {
				cipher = Cipher.getInstance(RSA_PKCS1_ECB, providerName);
			}
		} catch (NoSuchProviderException e) {
			throw new IllegalStateException(e);
		} catch (NoSuchPaddingException e) {
			throw new NoSuchAlgorithmException(e);
		}
		return cipher;
	}

	protected KeyStoreAuthenticator(IDevice device,
			IX509PublicKeyCertificate certificate) {
		super(device);
		this.certificate = certificate;
		// The path starts with only the signer certificate. The factory may extend it through
		// buildCertificatePath.
		setCertificatePath(new IX509PublicKeyCertificate[] { certificate });
	}

	@Override
	protected void basicAuthenticate() throws SecurityApplicationException {
		super.basicAuthenticate();
		IPrivateKeyProvider keyProvider = PrivateKeyProviderTools
				.getKeyProvider(getCertificate());
		IMessage message = MessageTools.createMessage("",
				getAuthenticationPromptExpanded());
		// The key comes from the device using the PIN the factory set. The message carries the
		// expanded prompt and has an empty first argument.
		PrivateKey privateKey = CommonDevice.getPrivateKey(getCertificate(),
				this, keyProvider, getAuthenticationPin(), message);
		try {
			// The cipher always comes from the provider named BC, whichever key provider supplied
			// the key.
			rsaCipher = lookupRSACipher("BC");
			// Encrypting with the private key is the RSA operation that basicSign uses to produce
			// the signature value.
			rsaCipher.init(Cipher.ENCRYPT_MODE, privateKey);
		} catch (InvalidKeyException e) {
			// An unsuitable key and a missing cipher both map to the same wrong-algorithm message,
			// with the cause attached.
			throw new SecurityApplicationException(Msg.getString(
					"KeyStoreAuthenticator.ErrorWrongAlgorithm"), e);//$NON-NLS-1$
		} catch (NoSuchAlgorithmException e) {
			throw new SecurityApplicationException(Msg.getString(
					"KeyStoreAuthenticator.ErrorWrongAlgorithm"), e);//$NON-NLS-1$
		}
	}

	@Override
	protected void basicDeauthenticate() throws SecurityApplicationException {
		super.basicDeauthenticate();
		// After this, signing needs a fresh authentication.
		rsaCipher = null;
	}

	@Override
	protected void basicDispose() {
		super.basicDispose();
		rsaCipher = null;
		certificate = null;
	}

	/*
	 * @see
	 * de.obvara.security.app.authentication.CommonAuthenticator#basicSign
	 * (byte[])
	 */
	protected byte[] basicSign(byte[] encodedAuthenticatedAttributesDigest)
			throws SecurityApplicationException {
		try {
			// The input must already be the encoded digest, because the cipher only pads and
			// transforms it in one call. Padding or size errors are reported with the
			// unexpected-error message.
			return rsaCipher.doFinal(encodedAuthenticatedAttributesDigest);
		} catch (IllegalBlockSizeException e) {
			String string = Msg.getString("KeyStoreAuthenticator.ExUnexpected"); //$NON-NLS-1$
			throw new SecurityApplicationException(string, e);
		} catch (BadPaddingException e) {
			String string = Msg.getString("KeyStoreAuthenticator.ExUnexpected"); //$NON-NLS-1$
			throw new SecurityApplicationException(string, e);
		}
	}

	protected String getAuthenticationPromptDefault() {
		return Msg
				.getString(
						"KeyStoreAuthenticator.passwordProvider.message",//$NON-NLS-1$
						new Object[] { //
						CertificateTools.getSubjectLabel(certificate) });
	}

	protected IX509PublicKeyCertificate getCertificate() {
		return certificate;
	}

	/**
	 * Built on first call and cached, so the label stays available after basicDispose clears the
	 * certificate.
	 */
	public String getLabel() {
		if (label == null) {
			label = Msg.getString(
					"KeyStoreAuthenticator.label", new Object[] { //$NON-NLS-1$
					CertificateTools.getSubjectLabel(certificate) });
		}
		return label;
	}

	@Override
	public String toString() {
		return getLabel();
	}

}
