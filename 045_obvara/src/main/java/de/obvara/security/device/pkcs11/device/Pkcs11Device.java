package de.obvara.security.device.pkcs11.device;

import de.obvara.security.device.common.CommonDevice;
import de.obvara.security.device.pkcs11.Pkcs11Exception;
import de.obvara.security.device.pkcs11.util.Pkcs11Tools;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;

import iaik.pkcs.pkcs11.Session;
import iaik.pkcs.pkcs11.Slot;
import iaik.pkcs.pkcs11.Token;
import iaik.pkcs.pkcs11.TokenException;

import java.security.GeneralSecurityException;

/**
 * Implementation of {@link IDevice} for PKCS#11 frameworks. This implementation uses a specific
 * derivation of PKCS#11 for Java called PKCS#11 Wrapper.
 */
public class Pkcs11Device extends CommonDevice<Pkcs11DeviceProvider>
{
	public static final String ARG_MODULE = "module";
	public static final String ARG_SLOT = "slot";
	public static final String ARG_TOKEN_LABEL = "tokenLabel";
	public static final String ARG_USER_PIN = "userPin";

	private String moduleName;

	/**
	 * The token's PKCS#11 slot.
	 */
	private Slot slot;

	/**
	 * The currently open session. This {@link Pkcs11Device} opens one {@link Session} and shares
	 * it among all acquirers.
	 */
	private Session session;

	/**
	 * Number of outstanding session acquisitions.
	 */
	private int sessionReferenceCount = 0;

	/**
	 * The user PIN used to log into the device.
	 */
	private Secret userPin;

	/**
	 * For thread synchronization regarding session reference counting.
	 */
	private Object sessionLock = new Object();

	/**
	 * Create a new {@link Pkcs11Device} given the factory {@code deviceProvider} and application
	 * {@code id}.
	 *
	 * @param deviceProvider
	 *            The factory {@link Pkcs11DeviceProvider} to create this device.
	 * @param id
	 *            The device identifier.
	 */
	public Pkcs11Device(Pkcs11DeviceProvider deviceProvider, String id) {
		super(deviceProvider, id);
	}

	public void configure(IArgs args) throws Exception {
		// A missing PIN becomes an empty secret, so login still runs with no PIN characters.
		userPin = ArgTools.getSecretHide(args, ARG_USER_PIN, Secret.EMPTY);
		// Must run after the PIN is read only by convention; slot resolution does not depend on it
		// but fails fast on a bad module or slot.
		slot = resolveSlot(args);
	}

	private Slot resolveSlot(IArgs args) throws Pkcs11Exception {
		moduleName = ArgTools.getString(args, ARG_MODULE, null);
		if (moduleName == null) {
			throw ExceptionTools.argumentRequired(ARG_MODULE);
		}
		iaik.pkcs.pkcs11.Module module = getDeviceProvider().getModule(moduleName);
		String tokenLabel = ArgTools.getString(args, ARG_TOKEN_LABEL, null);
		// A non-empty token label takes precedence over a slot id; an empty label is treated as
		// absent.
		if (tokenLabel != null && !tokenLabel.isEmpty()) {
			return getSlotByTokenLabel(module, tokenLabel);
		}
		// -1 marks an absent slot id, so a real slot with id -1 cannot be selected.
		long slotId = ArgTools.getLong(args, ARG_SLOT, -1);
		if (slotId != -1) {
			return getSlotById(module, slotId);
		}
		throw new IllegalArgumentException(String.format("Argument %s or %s required", ARG_TOKEN_LABEL, ARG_SLOT)); // NON-NLS
	}

	private Slot getSlotById(iaik.pkcs.pkcs11.Module module, long slotId) throws Pkcs11Exception {
		try {
			// All slots are searched, including those without a token, because the id identifies
			// the slot itself.
			for (Slot candidate : module.getSlotList(false)) {
				if (candidate.getSlotID() == slotId) {
					return candidate;
				}
			}
		} catch (TokenException exception) {
			throw new Pkcs11Exception(PACKAGE.Messages.getString("Pkcs11Device.failedToQuerySlots"),
					exception);
		}
		throw new Pkcs11Exception(
				PACKAGE.Messages.getString("Pkcs11Device.slotNotFound", slotId));
	}

	private Slot getSlotByTokenLabel(iaik.pkcs.pkcs11.Module module, String tokenLabel) throws Pkcs11Exception {
		try {
			// Only slots with a token present are searched, since the label belongs to the token.
			for (Slot candidate : module.getSlotList(true)) {
				Token token = candidate.getToken();
				if (token != null && tokenLabel.equals(Pkcs11Tools.getLabel(token))) {
					return candidate;
				}
			}
		} catch (TokenException exception) {
			throw new Pkcs11Exception(PACKAGE.Messages.getString("Pkcs11Device.failedToQuerySlots"),
					exception);
		}
		throw new Pkcs11Exception(
				PACKAGE.Messages.getString("Pkcs11Device.tokenNotFound", tokenLabel));
	}

	@Override
	protected void logConfiguration() {
		super.logConfiguration();
		logger.info("  +-- module: {}", moduleName); // NON-NLS
		if (slot != null) {
			String tokenLabel = null;
			try {
				// The token may have been removed since configuration, so a failure only changes
				// the logged label.
				tokenLabel = Pkcs11Tools.getLabel(slot.getToken());
			} catch (TokenException exception) {
				// Ignore absence of token.
				tokenLabel = "(not present)"; // NON-NLS
			}
			logger.info("  +-- slot: {}", slot.getSlotID()); // NON-NLS
			logger.info("  +-- token: {}", tokenLabel); // NON-NLS
		}
	}

	/**
	 * Acquire a PKCS#11 {@link Session}, logging the user in if necessary.
	 * <p>
	 * After this you may perform operations against the token until it has been removed or until
	 * any other terminal state defined by the PKCS#11 specification is reached.
	 *
	 * @return The {@link Session} for device interaction.
	 */
	public Session acquireSession() throws Pkcs11Exception {
		// The first acquirer opens the session and logs in; later acquirers share that same
		// session.
		synchronized (sessionLock) {
			if (session == null) {
				session = openSession();
				// If login fails the opened session is closed again, so the next acquire opens a
				// fresh session and logs in.
				try {
					logIn(session);
				} catch (Pkcs11Exception exception) {
					try {
						closeSession();
					} catch (Pkcs11Exception closeException) {
						exception.addSuppressed(closeException);
					}
					throw exception;
				}
			}
			// The count rises only after opening and login succeed, so a failed acquire is not
			// counted.
			sessionReferenceCount++;
			logger.trace("session {} acquired (now {} references)", session.getSessionHandle(),
					sessionReferenceCount);
			return session;
		}
	}

	private Session openSession() throws Pkcs11Exception {
		try {
			Token token = this.slot.getToken();
			if (token == null) {
				throw new Pkcs11Exception(PACKAGE.Messages.getString("Pkcs11Device.noTokenPresent"));
			}
			// The session is opened read-only and without a notification callback.
			return token.openSession(true, false, null, null);
		} catch (TokenException exception) {
			throw new Pkcs11Exception(
					PACKAGE.Messages.getString("Pkcs11Device.failedToOpenSession"), exception);
		}
	}

	/**
	 * Release a session previously acquired via {@link #acquireSession()}.
	 */
	public void releaseSession(Session session) throws Pkcs11Exception {
		synchronized (sessionLock) {
			// Releasing a session other than the current one, or releasing more often than
			// acquired, leaves the count unchanged; reaching zero does not close the session.
			if ((session == this.session) && (sessionReferenceCount > 0)) {
				sessionReferenceCount--;
			}
			logger.trace("session {} released (now {} references)", session.getSessionHandle(),
					sessionReferenceCount);
		}
	}

	/**
	 * Close the {@link Session} associated to this device if possible.
	 */
	private void closeSession() throws Pkcs11Exception {
		if (session != null) {
			try {
				logger.trace("closing session {}", session.getSessionHandle()); // NON-NLS
				session.closeSession();
			} catch (TokenException exception) {
				throw new Pkcs11Exception(
						PACKAGE.Messages.getString("Pkcs11Device.failedToCloseSession"), exception);
			} finally {
				// The field is cleared even when closing fails, so the next acquire opens a fresh
				// session.
				session = null;
			}
		}
	}

	/**
	 * Log the user in to {@code session} with the configured user PIN.
	 */
	private void logIn(Session session) throws Pkcs11Exception {
		try {
			logger.trace("logging user in for session {}", session.getSessionHandle()); // NON-NLS
			// Logs in as normal user; the PIN characters come from the configured secret.
			session.login(true, userPin.getChars());
		} catch (TokenException | GeneralSecurityException exception) {
			throw new Pkcs11Exception(PACKAGE.Messages.getString("Pkcs11Device.failedToLogUserIn"),
					exception);
		}
	}
}
