/*
 * Authenticates a user against a PKCS#11 token and signs data with a key held on it.
 * basicAuthenticate opens a read-only session and keeps it in a field. Unless the device is
 * already authenticated, it logs in through basicLogin. If no certificate was given, it takes the
 * token's first one, then caches the matching key. basicDeauthenticate and basicDispose undo this:
 * they log out only a login made here and then close the session. basicSign opens its own
 * short-lived session and uses the cached key, or else the certificate.
 */
package de.obvara.security.device.pkcs11.authenticate;

import de.obvara.security.app.AuthenticationCanceled;
import de.obvara.security.app.AuthenticationFailed;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.authentication.CommonAuthenticator;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.pkcs11.device.PKCS11Device;
import de.obvara.security.pkcs11.PKCS11Exception;
import de.obvara.security.pkcs11.PKCS11Session;
import de.obvara.security.pkcs11.PKCS11Slot;
import de.obvara.tools.activity.IPrompter;
import de.obvara.tools.authenticate.ConstantPasswordProvider;
import de.obvara.tools.crypto.CryptoTools;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.exception.KnownReason;
import de.obvara.tools.message.IMessage;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import iaik.pkcs.pkcs11.TokenException;
import iaik.pkcs.pkcs11.objects.PrivateKey;

import java.util.List;

public class PKCS11Authenticator extends CommonAuthenticator {
	private final static IMessageBundle Msg = PACKAGE.Messages;

	private final static ILogger Log = PACKAGE.Log;

	public static final String ARG_SIGNER_STORE = "signerStore";

	/**
	 * Display label, built on the first getLabel call and never rebuilt afterwards.
	 */
	private String label;

	private PKCS11Session session;

	private PrivateKey key;

	/**
	 * True only when this instance performed the login, so basicDeauthenticate logs out only its
	 * own login and leaves a device-level authentication in place.
	 */
	private boolean loggedIn;

	public PKCS11Authenticator(PKCS11Device device,
			IX509PublicKeyCertificate certificate) {
		super(device);
		// Without a certificate the path stays unset and basicAuthenticate later takes the first
		// certificate found on the token.
		if (certificate != null) {
			setCertificatePath(new IX509PublicKeyCertificate[] { certificate });
		}
	}

	@Override
	protected void basicAuthenticate() throws SecurityApplicationException {
		Log.trace("enter PKCS11Authenticator.basicAuthenticate");
		super.basicAuthenticate();
		try {
			session = openSession();
			// An already authenticated device needs no PIN, and loggedIn then stays false so
			// logout is left to whoever logged in.
			if (!getDevice().isAuthenticated()) {
				basicLogin();
				loggedIn = true;
			}
			if (getCertificate() == null) {
				// no certificate given, use first one from token
				List list = session.listX509Certificates();
				if (list.size() > 0) {
					setCertificatePath(new IX509PublicKeyCertificate[] { (IX509PublicKeyCertificate) list
							.get(0) });
				}
			}
			// If the token holds no certificate at all, key stays null and basicSign falls back to
			// the session's default signing.
			if (getCertificate() != null) {
				key = session.lookupKey(getCertificate());
			}
		} catch (PKCS11Exception | TokenException e) {
			throw new SecurityApplicationException(Msg.getString(
					"PKCS11Authenticator.ErrorSecurityException",
					e.getLocalizedMessage()), e);

		}
		Log.trace("exit PKCS11Authenticator.basicAuthenticate");
	}

	@Override
	protected void basicDeauthenticate() throws SecurityApplicationException {
		Log.trace("PKCS11Authenticator.basicDeauthenticate");
		if (session.isClosed()) {
			Log.trace("Session already closed.");
			return;
		}

		// If logout throws, key and loggedIn keep their values, but the session is still closed
		// below.
		if (loggedIn) {
			try {
				basicLogout();
				key = null;
				loggedIn = false;
			} catch (PKCS11Exception e) {
				Log.log(Level.WARN, "Could not log out: " + e.getMessage(), e);
			}
		}

		try {
			session.close();
		} catch (PKCS11Exception e) {
			Log.log(Level.WARN, "Could not close session: " + e.getMessage(), e);
		}
		super.basicDeauthenticate();
		Log.trace("PKCS11Authenticator.basicDeauthenticate");
	}

	@Override
	protected void basicDispose() {
		super.basicDispose();
		if (session != null) {
			try {
				// Tears the session down through the normal deauthentication path; failures are
				// dropped so disposal can finish, and the field is cleared afterwards.
				deauthenticate();
			} catch (SecurityApplicationException e) {
				// ignore
			}
			session = null;
		}
	}

	protected void basicLogin() throws TokenException, AuthenticationFailed,
			AuthenticationCanceled, PKCS11Exception {
		try {
			Secret secret = null;
			// With a protected authentication path the PIN is entered on the reader itself, so
			// secret stays null and is passed as such to loginUser.
			if (!session.getToken().isProtectedAuthenticationPath()) {
				secret = getAuthenticationPin();
				if (CryptoTools.isEmpty(secret)) {
					if (getPasswordProvider() == null) {
						throw new AuthenticationFailed(Msg.getString(
								"PKCS11Authenticator.ErrorPasswordMissing"),
								new KnownReason());
					}
					// A prompting provider gets a title and the expanded prompt before asking, and
					// its message is cleared right after the answer.
					if (getPasswordProvider() instanceof IPrompter) {
						IMessage message = Msg
								.getMessage("PKCS11Authenticator.passwordProvider.title");
						((IPrompter) getPasswordProvider()).setTitle(message);
						IMessage message1 = MessageTools.createMessage("",
								getAuthenticationPromptExpanded());
						((IPrompter) getPasswordProvider())
								.setMessage(message1);
					}
					secret = getPasswordProvider().getPassword();
					if (getPasswordProvider() instanceof IPrompter) {
						((IPrompter) getPasswordProvider()).setMessage(null);
					}
					// An empty answer from the provider counts as the user backing out, not as a
					// wrong PIN.
					if (CryptoTools.isEmpty(secret)) {
						throw new AuthenticationCanceled(Msg
								.getString("PKCS11Authenticator.ErrorCanceled"),
								new KnownReason());
					}
				}
			}
			session.loginUser(new ConstantPasswordProvider(secret));
			return;
		} catch (PKCS11Exception e) {
			// Logout after a failed login is best effort; its own failure is swallowed so the
			// original error is the one reported.
			try {
				session.logout();
			} catch (PKCS11Exception e1) {
				// session may be damaged
			}
			// 160 (0xA0) is CKR_PIN_INCORRECT, treated as a wrong password
			if (e.getErrorCode() == 160L) {
				throw new AuthenticationFailed(Msg
						.getString("PKCS11Authenticator.ErrorWrongPassword"),
						new KnownReason());
			}
			// Other PKCS#11 errors propagate unchanged; TokenException is not caught here at all.
			throw e;
		}
	}

	protected void basicLogout() throws PKCS11Exception {
		if (session.isLoggedIn()) {
			Log.trace("Logging out.");
			session.logout();
		} else {
			Log.trace("Not logged in.");
		}
	}

	protected byte[] basicSign(byte[] message)
			throws SecurityApplicationException {
		Log.trace("enter PKCS11Authenticator.basicSign");
		byte[] bytes;
		// A separate local session, not the field, is opened for each signature and closed in
		// finally.
		PKCS11Session session = null;
		try {
			session = openSession();
			Object device = null;
			IX509PublicKeyCertificate certificate = getCertificate();
			// Key choice order: the key cached at authentication, else a lookup by certificate
			// inside the session, else the session's own default.
			if (key == null) {
				if (certificate == null) {
					bytes = session.sign(message);
				} else {
					bytes = session.sign(message, getCertificate());
				}
			} else {
				bytes = session.sign(message, key);
			}
			Log.trace("exit PKCS11Authenticator.basicSign");
			return bytes;
		} catch (Exception e) {
			// Every failure, runtime exceptions included, is wrapped into a
			// SecurityApplicationException.
			throw new SecurityApplicationException(e.getLocalizedMessage(), e);
		} finally {
			if (session != null) {
				try {
					session.close();
				} catch (PKCS11Exception e) {
					Log.log(Level.WARN, e.getMessage(), e);
				}
			}
		}
	}

	@Override
	protected String getAuthenticationPromptDefault() {
		return Msg.getString("PKCS11Authenticator.passwordProvider.message",
				getSignerLabel());
	}

	@Override
	public PKCS11Device getDevice() {
		return (PKCS11Device) super.getDevice();
	}

	@Override
	public String getLabel() {
		// The label is fixed at first use; if the certificate is set later, it still shows the
		// subject known at that time.
		if (label == null) {
			StringBuilder builder = new StringBuilder();
			builder.append(CertificateTools.getSubjectLabel(getCertificate()));
			builder.append(" @ Slot ");
			label = Msg.getString("PKCS11Authenticator.label", //$NON-NLS-1$
					builder.toString());
		}
		return label;
	}

	protected String getSignerLabel() {
		if (getCertificate() != null) {
			return CertificateTools.getSubjectLabel(getCertificate());
		}
		IX509PublicKeyCertificate certificate = getCertificate();
		if (certificate != null) {
			return CertificateTools.getSubjectLabel(certificate);
		}
		// Fallback text when no certificate has been chosen yet, for example before authentication
		// when the constructor received null.
		return "???"; //$NON-NLS-1$
	}

	/**
	 * @return The underlying PKCS#11 slot.
	 */
	protected PKCS11Slot getSlot() {
		return getDevice().getSlot();
	}

	protected PKCS11Session openSession() throws PKCS11Exception {
		Log.trace("enter PKCS11Authenticator.openSession");
		PKCS11Session session = getSlot().getToken().openROSession();
		Log.trace("exit PKCS11Authenticator.openSession");
		return session;
	}
}
