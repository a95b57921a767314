/*
 * Static helpers that resolve the smartcard device for a card or connection and pre-authenticate
 * the keys on a card. cachePins finds the device and loads its principals through a
 * principal-reader application. For each accepted key-owning X.509 principal it authenticates
 * through a signer application, capturing the PIN the password provider returns. After success the
 * PIN is stored in the SecurityEnvironment under the certificate's unique identifier, or cleared.
 * Progress goes to an optional listener as Notification events whose type is one of the TYPE_
 * constants.
 */
package de.obvara.security.device.smartcard.device;

import de.obvara.security.app.AuthenticationFailed;
import de.obvara.security.app.IAuthenticatedApplication;
import de.obvara.security.app.principal.IPrincipalReader;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.device.DeviceTools;
import de.obvara.security.device.IPrincipal;
import de.obvara.security.device.IX509Principal;
import de.obvara.security.environment.SecurityEnvironment;
import de.obvara.security.smartcard.card.ICard;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.tools.activity.RequestPassword;
import de.obvara.tools.crypto.CryptoTools;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.valueholder.IValueHolder;
import de.obvara.tools.valueholder.ObjectHolder;

import java.util.Iterator;

/**
 * Holds only static members; the private constructor prevents instantiation.
 */
public final class SmartcardDeviceTools {

	/**
	 * Notification the device has no principals.
	 */
	public static final String TYPE_NO_PRINCIPALS = "NoPrincipals";

	/**
	 * Notification the process Failed
	 */
	public static final String TYPE_FAILED = "Failed";

	/**
	 * Notification the PIN/Password is not correct.
	 */
	public static final String TYPE_AUTHENTICATION_FAILED = "AuthenticationFailed";

	/**
	 * Notification the PIN/Password is correct.
	 */
	public static final String TYPE_AUTHENTICATION_SUCCESS = "AuthenticationSuccess";

	/**
	 * Notification a PIN is requested and the entry gets invoked.
	 */
	public static final String TYPE_AUTHENTICATE = "Authenticate";

	/**
	 * Notification a matching device has been found. PIN request will follow.
	 */
	public static final String TYPE_DEVICE_FOUND = "DeviceFound";

	/**
	 * Notification the process of operation is completed.
	 * 
	 */
	public static final String TYPE_READY = "Ready";

	/**
	 * There is no matching device found.
	 * 
	 */
	public static final String TYPE_DEVICE_NOT_FOUND = "DeviceNotFound";

	/**
	 * All notifications share one EventType, so a listener registers once and distinguishes steps
	 * by getType.
	 */
	public static class Notification extends Event {

		public static final EventType ID = new EventType(
				Notification.class.getName());

		private static final long serialVersionUID = 1L;

		final private String type;

		public Notification(Object source, String type) {
			super(source);
			this.type = type;
		}

		public EventType getEventType() {
			return ID;
		}

		public String getType() {
			return type;
		}
	}

	/**
	 * Ensure that all the {@link SmartcardPrincipal}s of {@code connection}
	 * could be activated via Authenticate.
	 * 
	 * <p>
	 * If a PIN is returned during the Authenticate operation, it will be cached.
	 * 
	 * @param connection
	 *            the card connection in question
	 * @param filter
	 *            the (optional) filter for the certificates to handle
	 * @param listener
	 *            a callback to report action of this algorithm
	 */
	public static void cachePins(final ICardConnection connection,
			IX509CertificateFilter filter, INotificationListener<Notification> listener) {
		// Any exception outside the per-principal block, including the IllegalStateException from
		// lookupDevice, ends with TYPE_FAILED, and then no TYPE_READY follows.
		try {
			// find the device for the terminal
			SmartcardDevice smartcardDevice = lookupDevice(connection);
			if (smartcardDevice == null) {
				// Not-found also returns without TYPE_READY.
				trigger(listener, TYPE_DEVICE_NOT_FOUND);
				return;
			}
			trigger(listener, TYPE_DEVICE_FOUND);
			// list principals
			IArgs argsPrincipalReader = Args.create();
			argsPrincipalReader.put("cardConnection",
					connection);
			IPrincipalReader appPrincipalReader = (IPrincipalReader) smartcardDevice
					.createApplication(IPrincipalReader.class.getName(), argsPrincipalReader);
			Iterator<IPrincipal> itPrincipals = appPrincipalReader.loadPrincipals();
			boolean principalFound = false;
			while (itPrincipals.hasNext()) {
				IPrincipal principal = itPrincipals.next();
				// Only X.509 principals that own a key are handled; SmartcardPrincipal sets that
				// flag only for card-holder certificates.
				if (principal instanceof IX509Principal == false
						|| !((IX509Principal) principal).isKeyOwner()) {
					continue;
				}
				IX509PublicKeyCertificate cert = ((IX509Principal) principal)
						.getX509PublicKeyCertificate();
				// A null filter accepts every certificate.
				if (filter != null && filter.accept(cert) == false) {
					continue;
				}
				// This is set before authenticating, so TYPE_NO_PRINCIPALS means nothing passed
				// the checks, not that authentication failed.
				principalFound = true;
				// This identifier is the key under which the PIN is cached or cleared.
				String id = CertificateTools.getUniqueIdentifier(cert);
				try {
					// The holder captures whatever secret the password provider hands out, so it
					// can be cached once authentication has succeeded.
					final IValueHolder<Secret> secretHolder = new ObjectHolder<Secret>();
					RequestPassword.PasswordProvider pp = new RequestPassword.PasswordProvider() {
						@Override
						public Secret getPassword() {
							Secret secret = super.getPassword();
							secretHolder.set(secret);
							return secret;
						}
					};
					IArgs argsSigner = Args.create();
					argsSigner.put("cardConnection", connection);
					argsSigner.put("signerIdentifier", principal);
					argsSigner.put("passwordProvider", pp);
					ISigner appSigner = (ISigner) smartcardDevice.createApplication(
							ISigner.class.getName(), argsSigner);
					((IAuthenticatedApplication) appSigner).setAuthenticationPin(null);
					// The signer is given the connection, the principal and the capturing
					// provider. The get() below waits for authentication to finish.
					trigger(listener, TYPE_AUTHENTICATE);
					((IAuthenticatedApplication) appSigner).authenticate().get();
					// will throw AuthenticationFailed if secret is wrong
					if (!CryptoTools.isEmpty(secretHolder.get())) {
						// A non-empty captured PIN is cached. An empty or missing one clears the
						// entry instead.
						SecurityEnvironment.get()
								.setSecret(id, secretHolder.get(), true);
					} else {
						SecurityEnvironment.get().clearSecret(id);
					}
					trigger(listener, TYPE_AUTHENTICATION_SUCCESS);
				} catch (Exception e) {
					// Unwrapping finds an AuthenticationFailed that is wrapped by the future's
					// get(). Only then is the cached secret cleared, while any per-principal
					// failure reports TYPE_AUTHENTICATION_FAILED and the loop continues with the
					// next principal.
					Throwable unwrap = ExceptionTools.unwrap(e);
					if (unwrap instanceof AuthenticationFailed) {
						AuthenticationFailed af = (AuthenticationFailed) unwrap;
						SecurityEnvironment.get().clearSecret(id);
					}
					trigger(listener, TYPE_AUTHENTICATION_FAILED);
				}
			}
			if (!principalFound) {
				trigger(listener, TYPE_NO_PRINCIPALS);
			}
			trigger(listener, TYPE_READY);
		} catch (Exception e) {
			trigger(listener, TYPE_FAILED);
		}
	}

	/**
	 * Goes through the registered provider's createInstance for the card's terminal. A creation
	 * failure becomes an IllegalStateException that names the terminal.
	 */
	public static SmartcardDevice lookupDevice(ICard card) {
		SmartcardDeviceProvider provider = DeviceTools
				.lookupDeviceProvider(SmartcardDeviceProvider.class);
		try {
			return provider.createInstance(card.getCardTerminal());
		} catch (ObjectCreationException e) {
			throw new IllegalStateException("cannot create device for terminal "
					+ card.getCardTerminal());
		}
	}

	public static SmartcardDevice lookupDevice(ICardConnection connection) {
		return lookupDevice(connection.getCard());
	}

	/**
	 * A null listener means notifications are dropped. The event source is the class object, not
	 * an instance.
	 */
	protected static void trigger(INotificationListener<Notification> listener, String string) {
		if (listener != null) {
			listener.handleEvent(new Notification(SmartcardDeviceTools.class,
					string));
		}
	}

	private SmartcardDeviceTools() {
	}

}
