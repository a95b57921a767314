/*
 * Signs data by running an RSA private-key operation directly over the caller's bytes with a
 * PKCS#1-padded cipher, where the key belongs to a keystore certificate. Authentication first
 * completes the base class step, then fetches the private key with the PIN and an expanded prompt,
 * and initialises a cipher from the "BC" provider in encrypt mode. basicSign relies on that
 * cipher, so it only works between a successful authentication and the next deauthentication or
 * dispose, which both drop the cipher. The certificate path starts as just the authenticator's own
 * certificate.
 */
package de.obvara.security.device.keystore.app.authentication;

import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.authentication.CommonAuthenticator;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.common.CommonDevice;
import de.obvara.security.privatekey.IPrivateKeyProvider;
import de.obvara.security.privatekey.PrivateKeyProviderTools;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.message.IMessage;
import de.obvara.tools.message.IMessageBundle;

import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

/**
 * A {@link de.obvara.security.app.authentication.IAuthenticator}
 * implementation based on a {@link IX509PublicKeyCertificate}.
 * 
 */
public class KeyStoreAuthenticator extends CommonAuthenticator {

	@SuppressWarnings("unused")
	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Argument name the factory uses to look up the certificate provider holding signer
	 * certificates.
	 */
	public static final String ARG_SIGNER_STORE = "signerStore";

	private static final String RSA_PKCS1_ECB = "RSA/ECB/PKCS1PADDING";

	/**
	 * Transformation tried first; the ECB variant is the fallback when the provider does not know
	 * this name.
	 */
	public static final String RSA_PKCS1_NONE = "RSA/NONE/PKCS1PADDING";

	/*
	 * Try to open a PKCS#1 padded cipher with mode NONE and fall back to mode
	 * ECB.
	 */
	public static Cipher lookupRSACipher(String provider)
			throws GeneralSecurityException {
		// Only NoSuchAlgorithmException triggers the fallback; any other GeneralSecurityException,
		// such as an unknown provider, propagates to the caller.
		try {
			return Cipher.getInstance(RSA_PKCS1_NONE, provider);
		} catch (NoSuchAlgorithmException e) {
			return Cipher.getInstance(RSA_PKCS1_ECB, provider);
		}
	}

	/**
	 * Set once in the constructor and nulled by basicDispose; the prompt and label derive their
	 * text from it.
	 */
	private IX509PublicKeyCertificate certificate;
	private String label;

	/**
	 * Null until authentication succeeds and again after deauthentication or disposal; basicSign
	 * dereferences it without checking.
	 */
	private Cipher rsaCipher;

	protected KeyStoreAuthenticator(CommonDevice device,
			IX509PublicKeyCertificate certificate) {
		super(device);
		this.certificate = certificate;
		// One-element path until the factory calls buildCertificatePath, when the arguments ask
		// for the full chain.
		setCertificatePath(new IX509PublicKeyCertificate[] { this.certificate });
	}

	@Override
	protected IConversation<Void> basicAuthenticate() {
		// The key lookup runs only once the base authentication conversation has completed, so the
		// PIN and prompt are available to getPrivateKey.
		return super.basicAuthenticate()
				.thenAccept(ignore -> {
					IPrivateKeyProvider provider = PrivateKeyProviderTools
							.getKeyProvider(getCertificate());
					IMessage prompt = getAuthenticationPromptExpanded();
					PrivateKey key = CommonDevice.getPrivateKey(
							getCertificate(), this, provider,
							getAuthenticationPin(), prompt);
					try {
						// The cipher always comes from the "BC" provider, whatever provider
						// supplied the key, and is keyed with the private key in ENCRYPT_MODE. No
						// hashing happens here, so callers pass exactly the bytes to be padded and
						// signed.
						rsaCipher = lookupRSACipher("BC");
						rsaCipher.init(Cipher.ENCRYPT_MODE, key);
					} catch (GeneralSecurityException e) {
						// Both lookup failures and key-init failures are reported as a
						// wrong-algorithm error, keeping the original exception as the cause.
						throw new SecurityApplicationException(
								Msg.getString(
										"KeyStoreAuthenticator.ErrorWrongAlgorithm", //$NON-NLS-1$
										new Object[] {}), e);
					}
				});
	}

	@Override
	protected void basicDeauthenticate() throws SecurityApplicationException {
		super.basicDeauthenticate();
		// Dropping the cipher ends signing capability until the next authentication.
		rsaCipher = null;
	}

	@Override
	protected void basicDispose() {
		super.basicDispose();
		rsaCipher = null;
		certificate = null;
	}

	@Override
	protected byte[] basicSign(byte[] data) throws SecurityApplicationException {
		try {
			// After doFinal the cipher returns to its initialised state, so one authentication
			// serves repeated signs. Input longer than the modulus minus 11 padding bytes fails;
			// for a 2048-bit key that limit is 256 − 11 = 245 bytes.
			return rsaCipher.doFinal(data);
		} catch (IllegalBlockSizeException e) {
			String msg = Msg.getString("KeyStoreAuthenticator.ExUnexpected", //$NON-NLS-1$
					new Object[] {});
			throw new SecurityApplicationException(msg, e);
		} catch (BadPaddingException e) {
			String msg = Msg.getString("KeyStoreAuthenticator.ExUnexpected", //$NON-NLS-1$
					new Object[] {});
			throw new SecurityApplicationException(msg, e);
		}
	}

	@Override
	protected String getAuthenticationPromptDefault() {
		// The prompt names the certificate's subject so the user knows which key the PIN unlocks.
		return Msg
				.getString(
						"KeyStoreAuthenticator.passwordProvider.message", new Object[] { //$NON-NLS-1$
								CertificateTools.getSubjectLabel(certificate), });
	}

	protected IX509PublicKeyCertificate getCertificate() {
		return certificate;
	}

	public String getLabel() {
		// Built on first use and cached; later calls return the same string.
		if (label == null) {
			label = Msg.getString("KeyStoreAuthenticator.label", new Object[] { //$NON-NLS-1$
					CertificateTools.getSubjectLabel(certificate), });
		}
		return label;
	}

	@Override
	public String toString() {
		return getLabel();
	}
}
