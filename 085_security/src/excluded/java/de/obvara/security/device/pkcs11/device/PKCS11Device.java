/*
 * Represents one PKCS#11 slot as a device, with an optional user login. The provider sets a PIN
 * and the authenticate flag, then calls start(). start() opens a read-only session and logs in,
 * and stop() logs out and closes that session. The session and the loggedIn flag are shared
 * between these steps. Principals are listed once from the slot's certificates. Signer and
 * authenticator factories are registered for matching descriptors.
 */
package de.obvara.security.device.pkcs11.device;

import de.obvara.security.app.AuthenticationCanceled;
import de.obvara.security.app.AuthenticationFailed;
import de.obvara.security.app.ISecurityApplicationDescriptor;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.authentication.IAuthenticator;
import de.obvara.security.app.common.CommonSecurityApplicationFactory;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.security.device.IPrincipal;
import de.obvara.security.device.common.CommonDevice;
import de.obvara.security.device.pkcs11.authenticate.PKCS11AuthenticatorFactory;
import de.obvara.security.device.pkcs11.certificate.PKCS11CertificateProviderImpl;
import de.obvara.security.device.pkcs11.signing.PKCS11SignerFactory;
import de.obvara.security.pkcs11.PKCS11Exception;
import de.obvara.security.pkcs11.PKCS11Session;
import de.obvara.security.pkcs11.PKCS11Slot;
import de.obvara.security.pkcs11.PKCS11Token;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.authenticate.ConstantPasswordProvider;
import de.obvara.tools.crypto.CryptoTools;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.exception.KnownReason;
import de.obvara.tools.factory.FactoredBy;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import iaik.pkcs.pkcs11.TokenException;

import java.util.Collections;
import java.util.List;

@FactoredBy(factory = PKCS11DeviceProvider.class)
public class PKCS11Device extends CommonDevice<PKCS11DeviceProvider> {

	final private static IMessageBundle Msg = PACKAGE.Messages;

	static final private Attribute ATTR_PRINCIPAL = new Attribute("principal");

	static final private ILogger Log = PACKAGE.Log;

	/**
	 * Created lazily by getCertificateProvider. It stays null until first requested, so refresh()
	 * skips it until then.
	 */
	private PKCS11CertificateProviderImpl certificateProvider;

	/**
	 * Set once principals have been listed, whether or not the listing failed.
	 */
	private boolean loaded = false;

	final private PKCS11Slot slot;

	final private IPrincipalSelectionStrategy principalSelector;

	private PKCS11Session session;

	/**
	 * True only after basicLoginUser succeeded. It decides whether deauthenticate logs out before
	 * closing the session.
	 */
	private boolean loggedIn;

	/**
	 * When false, start() and stop() do nothing.
	 */
	private boolean authenticate;

	private Secret userPin;

	protected PKCS11Device(PKCS11DeviceProvider factory, PKCS11Slot slot) {
		// The default name joins the module name and slot id with no separator, for example "lib"
		// and 2 give "lib2".
		this(
				factory,
				slot,
				slot.getModule().getModuleName() + slot.getId());
	}

	protected PKCS11Device(PKCS11DeviceProvider factory, PKCS11Slot slot,
			String name) {
		super(factory, name);
		this.slot = slot;
		this.principalSelector = new CertificateProviderPrincipalSelectionStrategy();
	}

	/**
	 * login to the device if required.
	 * 
	 * @throws SecurityApplicationException
	 */
	protected void authenticate() throws SecurityApplicationException {
		Log.trace("enter PKCS11Device.authenticate");

		try {
			// The session is stored before login. If login then fails, it stays open with loggedIn
			// false, and deauthenticate still closes it.
			session = openSession();
			if (basicLoginUser()) {
				loggedIn = true;
			}
		} catch (PKCS11Exception | TokenException e) {
			throw new SecurityApplicationException(Msg.getString(
					"PKCS11Signer.ErrorSecurityException",
					e.getLocalizedMessage()),
					e);
		}
		Log.trace("exit PKCS11Device.authenticate");
	}

	/**
	 * Returns false without logging in when the token needs a typed PIN and none is set. A token
	 * with a protected authentication path is logged in with a null PIN, because the PIN is
	 * entered on the device.
	 */
	protected boolean basicLoginUser() throws TokenException,
			AuthenticationFailed, AuthenticationCanceled, PKCS11Exception {
		try {
			Secret pin = null;
			if (!session.getToken().isProtectedAuthenticationPath()) {
				pin = getUserPin();
				if (CryptoTools.isEmpty(pin)) {
					return false;
				}
			}
			session.loginUser(new ConstantPasswordProvider(pin));
			return true;
		}
		//
		// cleanly convert different software appearances of login
		// exceptions into canonical behavior
		//
		catch (PKCS11Exception e) {
			// when we had a fault here, we probably have a fault in
			// login and we might be logged in (or a logged in state is
			// kept in hardware in some way)
			// a broken user live won't do us any good
			try {
				// Errors from this logout are ignored so that the original login exception is the
				// one reported.
				session.logout();
			} catch (PKCS11Exception e1) {
			}
			// 160 is CKR_PIN_INCORRECT
			if (e.getErrorCode() == 160L) {
				// A wrong PIN becomes AuthenticationFailed with a known reason, while other
				// PKCS#11 errors are rethrown unchanged.
				throw new AuthenticationFailed(
						Msg.getString("PKCS11Device.ErrorWrongPassword"),
						new KnownReason());
			} else {
				throw e;
			}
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

	public IPrincipal createPrincipal(IX509PublicKeyCertificate certificate) {
		// The certificate's serial number, as a decimal string, serves as the principal's name.
		PKCS11Principal principal = new PKCS11Principal(this, certificate
				.getSerialNumber().toString(), certificate);
		principal.setKeyOwner(true);
		return principal;
	}

	/*
	 * Terminate the session to the device.
	 * 
	 * @throws SecurityApplicationException
	 */
	protected void deauthenticate() throws SecurityApplicationException {
		Log.trace("PKCS11Device.deauthenticate");

		// Both early returns make this call harmless when start() never ran or the session was
		// closed already.
		if (session == null) {
			Log.trace("No session created.");
			return;
		}
		if (session.isClosed()) {
			Log.trace("Session already closed.");
			return;
		}

		if (loggedIn) {
			try {
				// loggedIn is cleared only if the logout succeeded. The session is still closed
				// below either way.
				basicLogout();
				loggedIn = false;
			} catch (PKCS11Exception e) {
				Log.log(Level.WARN, "Could not log out: "
						+ e.getMessage(),
						e);
			}
		}
		try {
			session.close();
		} catch (PKCS11Exception e) {
			Log.log(Level.WARN, "Could not close session: "
					+ e.getMessage(),
					e);
		}
		Log.trace("PKCS11Device.deauthenticate");
	}

	@Override
	protected void ensurePrincipalsAvailable() {
		super.ensurePrincipalsAvailable();
		if (!loaded) {
			List<? extends IPrincipal> principals = null;
			try {
				// A PKCS#11 error here leaves the device with no principals, and nothing in this
				// class sets loaded back to false, so the listing is not tried again.
				principals = principalSelector.listPrincipals(this);
			} catch (PKCS11Exception e) {
				Log.log(Level.SEVERE,
						"PKCS#11 error: " + e.getLocalizedMessage(),
						e);
				principals = Collections.emptyList();
			}
			loaded = true;
			setPrincipals(principals);
		}
	}

	/**
	 * @return Returns the cardCertificate lookup strategy.
	 */
	public synchronized ICertificateProvider getCertificateProvider() {
		// The method is synchronized so that concurrent first calls share one provider instance.
		if (certificateProvider == null) {
			certificateProvider = new PKCS11CertificateProviderImpl(this);
		}
		return certificateProvider;
	}

	public PKCS11Slot getSlot() {
		return slot;
	}

	/**
	 * @return The userPin to be used when non protected authentication path is
	 *         used.
	 */
	public Secret getUserPin() {
		return userPin;
	}

	@Override
	protected void initSecurityApplication(
			ISecurityApplicationDescriptor descriptor) {
		super.initSecurityApplication(descriptor);
		// Only signer and authenticator descriptors get a PKCS#11 factory. Other types get only
		// the superclass handling.
		if (descriptor.getType() == ISigner.class) {
			CommonSecurityApplicationFactory factory = new PKCS11SignerFactory();
			factory.setDevice(this);
			factory.setDescriptor(descriptor);
			registerFactory(ISigner.class, factory);
		} else if (descriptor.getType() == IAuthenticator.class) {
			CommonSecurityApplicationFactory factory = new PKCS11AuthenticatorFactory();
			factory.setDevice(this);
			factory.setDescriptor(descriptor);
			registerFactory(IAuthenticator.class, factory);
		}
	}

	public boolean isAuthenticate() {
		return authenticate;
	}

	public boolean isAuthenticated() {
		return loggedIn;
	}

	public PKCS11Session openSession() throws PKCS11Exception {
		Log.trace("enter PKCS11Device.openSession");
		PKCS11Token token = getSlot().getToken();
		// A slot without a token fails here. authenticate() turns this into a
		// SecurityApplicationException.
		if (token == null) {
			throw new PKCS11Exception("token not present");
		}
		PKCS11Session result = token.openROSession();
		Log.trace("exit PKCS11Device.openSession");
		return result;
	}

	@Override
	public void refresh() {
		super.refresh();
		if (this.certificateProvider != null) {
			this.certificateProvider.refresh();
		}
	}

	public void setAuthenticate(boolean authenticate) {
		this.authenticate = authenticate;
	}

	/**
	 * @param userPin
	 *            The userPin to be used when non protected authentication path
	 *            is used.
	 */
	public void setUserPin(Secret userPin) {
		this.userPin = userPin;
	}

	public void start() throws SecurityApplicationException {
		if (isAuthenticate()) {
			authenticate();
		}
	}

	public void stop() throws SecurityApplicationException {
		if (isAuthenticate()) {
			deauthenticate();
		}
	}

}
