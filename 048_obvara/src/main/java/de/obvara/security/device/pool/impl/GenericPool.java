package de.obvara.security.device.pool.impl;

import de.obvara.security.app.AuthenticationCanceled;
import de.obvara.security.app.AuthenticationFailed;
import de.obvara.security.app.AuthenticationTimeout;
import de.obvara.security.app.IRestrictedApplication;
import de.obvara.security.app.ISecurityApplication;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.preferences.IPreferences;

import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Management for SecurityApplications.
 * 
 */
public class GenericPool<T extends ISecurityApplication> extends CommonPool<T> {

	/**
	 * Static counter shared by every GenericPool in the VM, raised on start and lowered on stop.
	 */
	private static AtomicInteger activePoolCount = new AtomicInteger();

	private static final Logger Log = LoggerFactory.getLogger(GenericPool.class);

	/**
	 * Provides localized messages for this package.
	 */
	static private final IMessageBundle Msg = PACKAGE.Messages;

	protected static void decrementActive() {
		activePoolCount.decrementAndGet();
	}

	/**
	 * The current number of active pools in this vm.
	 * 
	 * @return The current number of active pools in this vm.
	 */
	public static int getActivePoolCount() {
		return activePoolCount.get();
	}

	protected static void incrementActive() {
		activePoolCount.incrementAndGet();
	}

	private IPoolListener<T> poolListener = new NullPoolListener<>();

	private String typeDescription;

	/**
	 * Add a new SecurityApplication to the pool with a label.
	 * 
	 * This will extend the size of the pool
	 * 
	 * @param app
	 * @param label
	 * @return the new pool entry
	 * @throws AcceptException
	 */
	public PoolEntry<T> addApplication(T app, String label) throws AcceptException {
		// Runs before the size check so the entry count it reads is current.
		checkEntries();
		// A maximum of -1 means unlimited. For example, with max 3 and 3 entries the add is
		// refused.
		if (getMaxEntryCount() != -1 && getEntryCount() >= getMaxEntryCount()) {
			String msg = Msg.getString("GenericPool.ErrorAcceptMaxPoolSizeReached", getLabel());
			throw new AcceptException(msg);
		}
		PoolEntry<T> entry = new PoolEntry<T>(this, app);
		entry.setLabel(label);
		entry.setMaxUptime(getMaxUptime());
		entry.setMaxUsageCount(getMaxUsageCount());
		entry.setNotificationPercentage(getNotificationPercentage());
		// Card restriction checks run before authentication, so a rejected card is never asked for
		// credentials.
		if (entry.getSecurityApplication() instanceof IRestrictedApplication) {
			int restrictionCount = ((IRestrictedApplication) entry.getSecurityApplication())
					.getRestrictionCount();
			// die Zertifikate bei den Anwenderkarten können eine Einschränkung
			// bzgl. der Signaturanzahl mit sich führen
			if (restrictionCount == 1) {
				String msg = Msg.getString("GenericPool.failSingleSignatureCertificate",
						getLabel());
				throw new AcceptException(msg);
			}

			// ist die anzahl an signaturen pro karte begrenzt? wenn ja -> wurde
			// die korrekte konfiguration vorgenommen?
			if ((getMaxUsageCount() != -1) &&
 (restrictionCount > 0)
					&& (getMaxUsageCount() > restrictionCount)) {
				String msg = Msg.getString("GenericPool.failMaxUsageCountSurpassesCardRestriction",
						getLabel(), getMaxUsageCount(), restrictionCount);
				throw new AcceptException(msg);
			}
		}
		// Authentication comes before adding, so an entry that fails is never placed in the pool.
		authenticate(entry);
		entriesAdd(entry);
		return entry;
	}

	/**
	 * This method is called whenever new entries are to be added to the pool. It
	 * calls {@link IPoolListener#authenticate(GenericPool, PoolEntry)} for the
	 * provider to retrieve the apps secret keys.
	 * 
	 * @param entry
	 * 
	 * @throws AcceptException
	 */
	protected void authenticate(PoolEntry<T> entry) throws AcceptException {
		// Every listed authentication failure becomes an AcceptException with a localized message;
		// an AcceptException thrown by the listener passes through unchanged.
		try {
			Log.debug("{} pool authenticate {}", getLogLabel(), entry);
			getPoolListener().authenticate(this, entry);
			String tmpMsg = Msg.getString("GenericPool.authenticationSuccess", getLabel(),
					entry.getLabel());
			Log.info(tmpMsg);
		} catch (AuthenticationCanceled e) {
			String tmpMsg = Msg.getString("GenericPool.failAuthenticationCanceled", getLabel(),
					entry.getLabel(), ExceptionTools.getMessage(e));
			throw new AcceptException(tmpMsg);
		} catch (AuthenticationTimeout e) {
			String tmpMsg = Msg.getString("GenericPool.failAuthenticationTimeout", getLabel(),
					entry.getLabel(), ExceptionTools.getMessage(e));
			throw new AcceptException(tmpMsg);
		} catch (AuthenticationFailed e) {
			String tmpMsg = Msg.getString("GenericPool.failAuthenticationFailed", getLabel(),
					entry.getLabel(), ExceptionTools.getMessage(e));
			throw new AcceptException(tmpMsg);
		} catch (SecurityApplicationException e) {
			String tmpMsg = Msg.getString("GenericPool.failAuthenticationException", getLabel(),
					entry.getLabel(), ExceptionTools.getMessage(e));
			throw new AcceptException(tmpMsg);
		}
	}

	/**
	 * Actions that are to be taken when a pool is started.
	 * 
	 */
	@Override
	protected void basicStart() {
		super.basicStart();
		// License checks run after the common start steps.
		checkLicenseActivePoolCount();
		checkLicensedActiveEntries();
	}

	@Override
	protected void entriesRemove(PoolEntry<T> entry, boolean retry) {
		super.entriesRemove(entry, retry);
		// The listener hears only of removals made with retry requested.
		if (retry) {
			getPoolListener().retry(this, entry);
		}
	}

	public IPoolListener<T> getPoolListener() {
		return poolListener;
	}

	@Override
	public String getTypeDescription() {
		return typeDescription;
	}

	@Override
	protected void onStartAfter() {
		super.onStartAfter();
		// Counted as active only after the start has completed; onStopAfter undoes this.
		incrementActive();
		getPoolListener().onStartAfter(this);
	}

	@Override
	protected void onStartBefore() {
		super.onStartBefore();
		getPoolListener().onStartBefore(this);
	}

	@Override
	protected void onStopAfter() {
		// Stop hooks run in reverse order from start: the listener first, then super, so the
		// active count goes down before the listener is told.
		decrementActive();
		getPoolListener().onStopAfter(this);
		super.onStopAfter();
	}

	@Override
	protected void onStopBefore() {
		getPoolListener().onStopBefore(this);
		super.onStopBefore();
	}

	public void preferencesRestore(IPreferences prefPool) {
		// Absent keys keep their current values. A timeout that is not a number throws
		// NumberFormatException.
		String autoStart = prefPool.get("autoStart");
		if (autoStart != null) {
			setAutoStart(Boolean.parseBoolean(autoStart));
		}
		String timeout = prefPool.get("timeout");
		if (timeout != null) {
			setTimeout(Long.valueOf(timeout));
		}
	}

	public void preferencesStore(IPreferences prefPool) {
		prefPool.put("autoStart", isAutoStart());
		prefPool.put("timeout", getTimeout());
	}

	/**
	 * Scan the entries again, then let the listener offer its resources again.
	 */
	@Override
	public void refresh() {
		super.refresh();
		getPoolListener().refresh();
	}

	public void setPoolListener(IPoolListener<T> listener) {
		// Null is refused so calls through getPoolListener never need a null check;
		// NullPoolListener is the no-op default.
		if (listener == null) {
			throw new NullPointerException("listener cannot be null");
		}
		this.poolListener = listener;
	}

	public void setTypeDescription(String typeDescription) {
		this.typeDescription = typeDescription;
	}
}
