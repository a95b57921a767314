package de.obvara.security.device.pool.impl;

import de.obvara.security.app.IRestrictedApplication;
import de.obvara.security.app.ISecurityApplication;
import de.obvara.tools.component.ExpirationPredicate;
import de.obvara.tools.component.ExpireTimeout;
import de.obvara.tools.component.IExpirationSupport;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.presentation.PresentationAdapter;
import de.obvara.tools.string.StringTools;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Wraps one security application in a pool, tracking usage, uptime, exception retries and one-time
 * limit notifications.
 */
public class PoolEntry<T extends ISecurityApplication> implements IExpirationSupport {

	/**
	 * Plain static counter with no synchronization; ids stay unique only if entries are created on
	 * one thread at a time.
	 */
	private static int Counter = 0;

	private static final Logger Log = LoggerFactory.getLogger(PoolEntry.class);

	/**
	 * Two counted exceptions make the entry invalid.
	 */
	private static final int MAX_RETRIES_ON_EXCEPTION = 2;

	/**
	 * property name for pool
	 */
	public static final String ARG_POOL = "pool";

	/**
	 * property name for timeout
	 */
	public static final String ARG_TIMEOUT = "timeout";

	/**
	 * Provides localized messages for this package.
	 */
	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * The instances default {@link ExpirationPredicate}.
	 * 
	 * @return The default {@link ExpirationPredicate}.
	 */
	protected static ExpirationPredicate getDefaultExpiration() {
		return new ExpireTimeout(5 * 60 * 1000L);
	}

	/**
	 * Idle expiry after 5 minutes, which is 5 * 60 * 1000 = 300000 ms; touch restarts it.
	 */
	private ExpirationPredicate expiration = new ExpireTimeout(5 * 60 * 1000L);

	private String label;

	private long activated = 0;

	private final long created = System.currentTimeMillis();

	private boolean active = false;

	/**
	 * Notification types already sent; each type is sent at most once per entry.
	 */
	private Set<String> notified = new HashSet<>();

	private int maxUsageCount = -1;

	private int notificationPercentage = 10;

	/**
	 * -1 means no uptime limit; otherwise this is an absolute time in milliseconds, set by
	 * setMaxUptime.
	 */
	private long validTo = -1;

	private final CommonPool<?> pool;

	/**
	 * The count of exceptions on this entry.
	 * <p>
	 * If this reaches {@link #MAX_RETRIES_ON_EXCEPTION}, the entry is no longer
	 * valid.
	 */
	private AtomicInteger retriesOnExceptionCount = new AtomicInteger();

	private final T securityApplication;

	private final int id;

	public PoolEntry(CommonPool<?> pool, T app) {
		super();
		this.id = Counter++;
		this.pool = pool;
		this.securityApplication = app;
		this.label = Msg.getString("PoolEntry.label");
	}

	public boolean check() {
		// Notifications are sent before the pool's own check, even when that check rejects the
		// entry.
		checkNotification();
		return getPool().fromEntryCheck(this);
	}

	protected void checkNotification() {
		if (getValidTo() != -1) {
			long diff = getValidTo() - System.currentTimeMillis();
			if (diff <= 0) {
				triggerNotificationOnce("device.limitReached", "Maximale Verwendungsdauer für Poolgerät '"
						+ getLabel() + "' abgelaufen");
			}
			long maxDiff = getValidTo() - getCreated();
			// Warns once the remaining share reaches the percentage. For example, a 60-minute
			// uptime with 10% warns when 6 minutes or less are left. maxDiff is 0 if maxUptime was
			// 0.
			if (((diff * 100.0) / maxDiff) <= getNotificationPercentage()) {
				triggerNotificationOnce("device.limitWarn",
						"Verbleibende Verwendungsdauer für Poolgerät '" + getLabel() + "' bei " + (diff / 60000)
								+ " Minuten");
			}
		}
		if (getMaxUsageCount() != -1) {
			// For example, max 100 with 95 uses gives diff 5, which is 5%, so a 10% setting warns.
			int diff = getMaxUsageCount() - getSecurityApplication().getUseCount();
			if (diff <= 0) {
				triggerNotificationOnce("device.limitReached", "Maximale Anzahl Verwendungen für Poolgerät '"
						+ getLabel() + "' abgelaufen");
			}
			int maxDiff = getMaxUsageCount();
			// If the effective maximum is 0, this divides by zero in doubles instead of throwing.
			if (((diff * 100.0) / maxDiff) <= getNotificationPercentage()) {
				triggerNotificationOnce("device.limitWarn",
						"Verbleibende Anzahl Verwendungen für Poolgerät '" + getLabel() + "' bei " + diff);
			}
		}
	}

	protected void dispose() {
		Log.info("pool {} dispose application '{}'", getPool().getLabel(), StringTools.safeString(this));
		getSecurityApplication().dispose();
	}

	public long getActivated() {
		return activated;
	}

	public long getCreated() {
		return created;
	}

	public ExpirationPredicate getExpiration() {
		return expiration;
	}

	public String getLabel() {
		// The stored label is passed to the presentation adapter with the application, so the
		// shown label may differ from it.
		return PresentationAdapter.create(getSecurityApplication(), label).getLabel();
	}

	/**
	 * This calculates the maxUsageCount for this entry.
	 * <p>
	 * The configured value is combined with the restriction count of the
	 * application, if any. If only one of these is != -1, that one is returned,
	 * otherwise the smaller of both.
	 * 
	 * @return The max usage count for this entry.
	 */
	public int getMaxUsageCount() {
		int tempMaxUsage = maxUsageCount;
		int tempRestriction = -1;
		if (getSecurityApplication() instanceof IRestrictedApplication) {
			tempRestriction = ((IRestrictedApplication) getSecurityApplication()).getRestrictionCount();
		}
		if (tempMaxUsage == -1) {
			return tempRestriction;
		}
		if (tempRestriction == -1) {
			return tempMaxUsage;
		}
		// For example, configured 100 and card restriction 50 give 50.
		return Math.min(tempRestriction, tempMaxUsage);
	}

	public int getNotificationPercentage() {
		return notificationPercentage;
	}

	public CommonPool getPool() {
		return pool;
	}

	public T getSecurityApplication() {
		return securityApplication;
	}

	public long getValidTo() {
		return validTo;
	}

	/**
	 * Increment the number of retries on exceptions for an application.
	 * <p>
	 * If an application has {@link #MAX_RETRIES_ON_EXCEPTION} or more exceptions,
	 * the entry is considered not valid.
	 */
	public void incRetriesOnExceptionCount() {
		retriesOnExceptionCount.incrementAndGet();
	}

	public synchronized boolean isActive() {
		return active;
	}

	public boolean isExpired() {
		if (!isValid()) {
			return true;
		}
		// An invalid entry always counts as expired, whatever the idle timer says.
		return expiration.isExpired();
	}

	/**
	 * Check if an entry is (still) available for use, considering max entry usages,
	 * max uptime and retries on exceptions.
	 * 
	 * @return A boolean value describing if a pool-entry is still valid or not.
	 */
	public boolean isValid() {
		if (!getSecurityApplication().isValid()) {
			return false;
		}
		if (getValidTo() != -1 && getValidTo() < System.currentTimeMillis()) {
			return false;
		}
		// Uses the combined limit from getMaxUsageCount, so the card restriction applies even when
		// nothing was configured.
		if (getMaxUsageCount() != -1 && getSecurityApplication().getUseCount() >= getMaxUsageCount()) {
			return false;
		}
		if (retriesOnExceptionCount.get() >= MAX_RETRIES_ON_EXCEPTION) {
			return false;
		}
		return true;
	}

	/**
	 * Gibt den Eintrag über den Pool frei.
	 */
	public void release() {
		try {
			getPool().fromEntryRelease(this);
		} catch (Exception e) {
			Log.warn("{} error disposing {}", getPool(), this);
		}
	}

	synchronized protected void setActive(boolean active) {
		this.active = active;
		if (active) {
			// activated holds the activation time, or 0 while inactive.
			activated = System.currentTimeMillis();
		} else {
			activated = 0;
		}
	}

	public void setExpiration(ExpirationPredicate expiration) {
		if (expiration == null) {
			throw new NullPointerException("expiration cannot be null");
		}
		this.expiration = expiration;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setMaxUptime(long maxUptime) {
		if (maxUptime == -1) {
			validTo = -1;
		} else {
			// The uptime is measured from creation, not from activation.
			validTo = getCreated() + maxUptime;
		}
	}

	public void setMaxUsageCount(int maxUsageCount) {
		this.maxUsageCount = maxUsageCount;
	}

	public void setNotificationPercentage(int notificationPercentage) {
		this.notificationPercentage = notificationPercentage;
	}

	@Override
  public String toString() {
		return "pool application-" + id + "(mc " + getMaxUsageCount() + ", uc "
				+ getSecurityApplication().getUseCount() + ")";
	}

	public void touch() {
		expiration.touch();
	}

	protected void triggerNotification(String type, String message) {
		getPool().fromEntryNotification(this, type, message);
	}

	protected void triggerNotificationOnce(String type, String message) {
		// Check and add happen under the lock, but the notification itself is sent outside it.
		synchronized (this) {
			if (notified.contains(type)) {
				return;
			} else {
				notified.add(type);
			}
		}
		triggerNotification(type, message);
	}
}
