package de.obvara.security.device.pool.impl;

import de.obvara.security.app.ISecurityApplication;
import de.obvara.security.device.pool.device.PoolDevice;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.component.IIdentifiable;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventDispatcher;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.event.INotificationSupport;
import de.obvara.tools.event.ResumedEvent;
import de.obvara.tools.event.StartedEvent;
import de.obvara.tools.event.StoppedEvent;
import de.obvara.tools.event.SuspendedEvent;
import de.obvara.tools.infoset.ElementSerializationException;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;
import de.obvara.tools.infoset.IElementSerializable;
import de.obvara.tools.license.ILicenseAccount;
import de.obvara.tools.license.LicenseException;
import de.obvara.tools.license.LicenseTools;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.notice.INotice;
import de.obvara.tools.notice.Notice;
import de.obvara.tools.notice.NoticeEvent;
import de.obvara.tools.pool.IPool;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.reporter.Reporter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

// The pool itself: holds the entries, hands them out (checkout) and takes them back (release),
// runs the start/stop/suspend lifecycle and keeps the licensed pool and entry limits.
/**
 * The common base of all pools of {@link ISecurityApplication} instances.
 * <p>
 * A pool holds {@link PoolEntry} objects. {@link #checkout(long)} hands out a valid entry that is
 * not in use and marks it active; {@link PoolEntry#release()} gives it back. Entries are handed
 * out only while the pool is started and not suspended, and only as long as fewer entries are
 * active than {@link #getMaxActiveEntryCount()} and {@link #getLicensedActiveEntryCount()} allow
 * (-1 stands for "no limit").
 * <p>
 * The licence of the pool product ({@link PoolDevice#LIC_PRODUCT}) sets how many pools may run
 * at once and how many entries of a pool may be active. Without a licence both limits are 0: no
 * pool starts and no entry is handed out.
 *
 * @param <T>
 *            The pooled application type.
 */
public abstract class CommonPool<T extends ISecurityApplication> implements IPool, IIdentifiable,
		INotificationSupport, IElementConfigurable, IElementSerializable {

	/**
	 * The licence property giving the number of pools that may run at the same time.
	 */
	public static final String LIC_ACCOUNT_ACTIVE_POOLS = "de.obvara.security.device.pool.activePools.account";

	/**
	 * The licence property giving the number of entries of one pool that may be active at the same
	 * time.
	 */
	public static final String LIC_ACCOUNT_ACTIVE_ENTRIES = "de.obvara.security.device.pool.activeEntries.account";

	public static final String STATE_STARTED = "started";

	public static final String STATE_STOPPED = "stopped";

	public static final String STATE_SUSPENDED = "suspended";

	private static final Logger Log = LoggerFactory.getLogger(CommonPool.class);

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * The pools started in this VM, for the licensed count of running pools.
	 */
	private static final Set<CommonPool<?>> StartedPools = new HashSet<>();

	private final List<PoolEntry<T>> entries = new ArrayList<>();

	private final EventDispatcher dispatcher = new EventDispatcher(this);

	private String id;

	private boolean persistent = true;

	private boolean autoStart;

	private boolean started;

	private boolean suspended;

	/**
	 * Milliseconds a checkout waits for a free entry; -1 waits without limit.
	 */
	private long timeout = -1;

	private int notificationPercentage = 10;

	private long maxUptimeMinutes = -1;

	private int maxUsageCount = -1;

	private int maxEntryCount = -1;

	private int maxActiveEntryCount = -1;

	private int reportingFlags = 2;

	/**
	 * The number of callers waiting in {@link #checkout(long)}.
	 */
	private int pending;

	protected CommonPool() {
		super();
	}

	@Override
	public <E extends Event> void addNotificationListener(EventType<? extends E> type,
			INotificationListener<E> listener) {
		dispatcher.addNotificationListener(type, listener);
	}

	/**
	 * Steps of a start, before the pool counts as started. A {@link LicenseException} thrown here
	 * leaves the pool stopped.
	 */
	protected void basicStart() {
		// nothing in common
	}

	/**
	 * Steps of a stop: all entries leave the pool and their applications are disposed.
	 */
	protected void basicStop() {
		// Iterates a copy because entriesRemove changes the list; entries in use are removed and
		// disposed too.
		for (PoolEntry<T> entry : getEntries()) {
			entriesRemove(entry, false);
		}
	}

	/**
	 * Remove the entries that can no longer be used (see {@link PoolEntry#isValid()}). An entry in
	 * use stays until it is given back.
	 */
	protected void checkEntries() {
		// Iterates a copy because entriesRemove changes the list.
		for (PoolEntry<T> entry : getEntries()) {
			if (!entry.isActive() && !entry.isValid()) {
				entriesRemove(entry, true);
			}
		}
	}

	/**
	 * Check the number of running pools against the licence: a licensed count other than -1 must
	 * be above the number of pools already running.
	 *
	 * @throws LicenseException
	 *             if this pool may not run
	 */
	public void checkLicenseActivePoolCount() {
		int licensed = getLicensedActivePoolCount();
		int running;
		synchronized (StartedPools) {
			// This pool is left out of the count, so a check on a pool already running does not
			// count it against itself.
			running = StartedPools.size() - (StartedPools.contains(this) ? 1 : 0);
		}
		// With a licensed count of 2 and two other pools running (2 <= 2), this pool is refused.
		if (licensed != -1 && licensed <= running) {
			String message = Msg.getString("CommonPool.reportLimitActivePoolCount", getLabel(), licensed);
			reportLicenseError(message);
		}
	}

	/**
	 * Check the configured maximum of active entries against the licence: with a licensed count
	 * other than -1 the maximum must be set (not -1) and must not be above it.
	 *
	 * @throws LicenseException
	 *             if the configuration asks for more active entries than licensed
	 */
	public void checkLicensedActiveEntries() {
		int licensed = getLicensedActiveEntryCount();
		// With a licensed count of 5, a maximum of -1 or 8 is refused, while a maximum of 5 or
		// less is accepted.
		if (licensed != -1 && (getMaxActiveEntryCount() == -1 || licensed < getMaxActiveEntryCount())) {
			String message = Msg.getString("CommonPool.reportLimitActiveEntryCount", getLabel(),
					getMaxActiveEntryCount(), licensed);
			reportLicenseError(message);
		}
	}

	/**
	 * Hand out a valid entry that is not in use and mark it active; the caller gives it back with
	 * {@link PoolEntry#release()}.
	 *
	 * @param timeout
	 *            Milliseconds to wait for a free entry; a negative value takes the pool's
	 *            {@link #getTimeout()}, where -1 waits without limit.
	 * @return The entry handed out.
	 * @throws PoolStopped
	 *             if the pool is not started (or stops while waiting)
	 * @throws PoolResourceNotAvailable
	 *             if no entry is free within the timeout
	 * @throws ObjectCreationException
	 *             if the caller is interrupted while waiting
	 */
	public synchronized PoolEntry<T> checkout(long timeout)
			throws PoolStopped, PoolResourceNotAvailable, ObjectCreationException {
		// A negative argument takes the pool's timeout: checkout(-1) with a pool timeout of 5000
		// waits up to 5 seconds, and with -1 it waits without limit.
		long wait = timeout < 0 ? getTimeout() : timeout;
		long deadline = wait < 0 ? -1 : System.currentTimeMillis() + wait;
		// The finally block takes the count down again on every way out: return, timeout, stop or
		// interrupt.
		pending++;
		try {
			while (true) {
				// Checked on every pass, so a stop while waiting ends the wait with PoolStopped.
				if (!isStarted()) {
					throw new PoolStopped(Msg.getString("CommonPool.errorStopped", getLabel()));
				}
				checkEntries();
				// While suspended or at the active limit nothing is handed out, but the caller
				// keeps waiting until resume, a release or the deadline.
				if (!isSuspended() && !isActiveLimitReached()) {
					for (PoolEntry<T> entry : entries) {
						if (!entry.isActive() && entry.isValid()) {
							// The entry is marked under the pool lock, so two callers never get
							// the same entry.
							entry.setActive(true);
							entry.touch();
							Log.debug("{} checkout {}", getLogLabel(), entry);
							return entry;
						}
					}
				}
				// Without a deadline, remaining is 0 and wait(0) waits until notified; a timeout
				// of 0 fails after the first pass.
				long remaining = deadline == -1 ? 0 : deadline - System.currentTimeMillis();
				if (deadline != -1 && remaining <= 0) {
					String message = Msg.getString("CommonPool.errorNotAvailable", getLabel());
					throw new PoolResourceNotAvailable(message,
							new Notice(INotice.SEVERITY_WARNING, false, "pool.notAvailable", message));
				}
				try {
					// wait releases the pool lock, so releases, entriesAdd, resume and stop can
					// get in and notify.
					wait(remaining);
				} catch (InterruptedException e) {
					// The interrupt flag is set again for the caller before the exception is
					// thrown.
					Thread.currentThread().interrupt();
					throw new ObjectCreationException(Msg.getString("CommonPool.errorInterrupted", getLabel()), e);
				}
			}
		} finally {
			pending--;
		}
	}

	@Override
	public void configure(IElement element) throws ConfigurationException {
		// An element without an id keeps the current one, and each missing attribute below keeps
		// its current value.
		String tempId = element.attributeValue("id", null);
		if (tempId != null) {
			setId(tempId);
		}
		setAutoStart(ElementTools.getBool(element, "autoStart", isAutoStart()));
		setTimeout(ElementTools.getLong(element, "timeout", getTimeout()));
		setNotificationPercentage(ElementTools.getInt(element, "notificationPercentage",
				getNotificationPercentage()));
		setMaxUptimeMinutes(ElementTools.getLong(element, "maxUptime", getMaxUptimeMinutes()));
		setMaxUsageCount(ElementTools.getInt(element, "maxUsageCount", getMaxUsageCount()));
		setMaxEntryCount(ElementTools.getInt(element, "maxEntryCount", getMaxEntryCount()));
		setMaxActiveEntryCount(ElementTools.getInt(element, "maxActiveEntryCount", getMaxActiveEntryCount()));
		setReportingFlags(ElementTools.getInt(element, "reportingFlags", getReportingFlags()));
	}

	/**
	 * Remove <code>entry</code> with its application, which is disposed.
	 *
	 * @param entry
	 */
	public void destroy(PoolEntry<T> entry) {
		entriesRemove(entry, false);
	}

	protected void entriesAdd(PoolEntry<T> entry) {
		synchronized (this) {
			entries.add(entry);
			// Wakes waiting checkouts so they can take the new entry.
			notifyAll();
		}
		Log.info("{} added {}", getLogLabel(), entry);
	}

	/**
	 * Take <code>entry</code> out of the pool and dispose its application.
	 *
	 * @param entry
	 * @param retry
	 *            true if the entry left because it can no longer be used and may be replaced
	 */
	protected void entriesRemove(PoolEntry<T> entry, boolean retry) {
		synchronized (this) {
			// Only the call that actually removes the entry goes on, so an entry is disposed once
			// even if it is removed twice.
			if (!entries.remove(entry)) {
				return;
			}
			entry.setActive(false);
			notifyAll();
		}
		// dispose runs after the lock is released.
		entry.dispose();
	}

	/**
	 * Called by an entry before it is used: true while the pool is started, holds the entry and
	 * the entry is valid.
	 */
	protected synchronized boolean fromEntryCheck(PoolEntry<T> entry) {
		return isStarted() && entries.contains(entry) && entry.isValid();
	}

	/**
	 * Called by an entry that reached a usage or uptime threshold: the message goes to the
	 * listeners as a notice and to the reporter.
	 */
	protected void fromEntryNotification(PoolEntry<T> entry, String type, String message) {
		// Only "device.limitReached" is reported as an error; every other type is a warning.
		int severity = "device.limitReached".equals(type) ? INotice.SEVERITY_ERROR : INotice.SEVERITY_WARNING;
		Log.warn("{} {}", getLogLabel(), message);
		triggerEvent(new NoticeEvent(this, new Notice(severity, false, type, message)));
		Reporter.get().reportMessage(Msg.getString("CommonPool.report.title", getLabel()), message,
				getReportingFlags());
	}

	/**
	 * Called by an entry given back: it is free again, or leaves the pool if it can no longer be
	 * used.
	 */
	protected void fromEntryRelease(PoolEntry<T> entry) {
		boolean remove;
		synchronized (this) {
			// Freed and checked under the lock; an entry that can no longer be used is then
			// removed outside the lock.
			entry.setActive(false);
			remove = !entry.isValid();
			// Waiting checkouts wake up; they skip an invalid entry because they check isValid.
			notifyAll();
		}
		Log.debug("{} release {}", getLogLabel(), entry);
		if (remove) {
			entriesRemove(entry, true);
		}
	}

	public synchronized int getActiveEntryCount() {
		int count = 0;
		for (PoolEntry<T> entry : entries) {
			if (entry.isActive()) {
				count++;
			}
		}
		return count;
	}

	/**
	 * A copy of the current entries.
	 */
	public synchronized List<PoolEntry<T>> getEntries() {
		return new ArrayList<>(entries);
	}

	public synchronized int getEntryCount() {
		return entries.size();
	}

	@Override
	public String getId() {
		return id;
	}

	public String getLabel() {
		return getId();
	}

	/**
	 * The licensed number of active entries of this pool, -1 for no limit, 0 without a licence.
	 */
	public int getLicensedActiveEntryCount() {
		return getLicenseAccount(LIC_ACCOUNT_ACTIVE_ENTRIES).getLimit();
	}

	/**
	 * The licensed number of pools running at the same time, -1 for no limit, 0 without a
	 * licence.
	 */
	public int getLicensedActivePoolCount() {
		return getLicenseAccount(LIC_ACCOUNT_ACTIVE_POOLS).getLimit();
	}

	protected ILicenseAccount getLicenseAccount(String name) {
		return LicenseTools.createProduct(this, PoolDevice.LIC_PRODUCT).getAccount(name);
	}

	protected Object getLogLabel() {
		return "pool '" + getId() + "'";
	}

	public int getMaxActiveEntryCount() {
		return maxActiveEntryCount;
	}

	public int getMaxEntryCount() {
		return maxEntryCount;
	}

	/**
	 * The uptime of an entry in milliseconds, -1 for no limit.
	 */
	public long getMaxUptime() {
		// 90 minutes give 5,400,000; the long factor keeps the product from int overflow.
		return maxUptimeMinutes == -1 ? -1 : maxUptimeMinutes * 60000L;
	}

	public int getMaxUptimeMinutes() {
		return (int) maxUptimeMinutes;
	}

	public int getMaxUsageCount() {
		return maxUsageCount;
	}

	public int getNotificationPercentage() {
		return notificationPercentage;
	}

	public synchronized int getPending() {
		return pending;
	}

	/**
	 * The flags the pool's reports are given to the {@link Reporter} with.
	 */
	public int getReportingFlags() {
		return reportingFlags;
	}

	/**
	 * One of {@link #STATE_STARTED}, {@link #STATE_SUSPENDED}, {@link #STATE_STOPPED}.
	 */
	public synchronized String getState() {
		// A stopped pool reports STATE_STOPPED whatever the suspended flag says.
		if (!started) {
			return STATE_STOPPED;
		}
		return suspended ? STATE_SUSPENDED : STATE_STARTED;
	}

	public long getTimeout() {
		return timeout;
	}

	/**
	 * A description of the type of the entries.
	 */
	public abstract String getTypeDescription();

	protected synchronized boolean isActiveLimitReached() {
		int active = getActiveEntryCount();
		// Both limits apply: a maximum of 10 with a licensed count of 4 stops at 4 active entries,
		// and without a licence (0) the limit is always reached.
		if (getMaxActiveEntryCount() != -1 && active >= getMaxActiveEntryCount()) {
			return true;
		}
		int licensed = getLicensedActiveEntryCount();
		return licensed != -1 && active >= licensed;
	}

	public boolean isAutoStart() {
		return autoStart;
	}

	public boolean isPersistent() {
		return persistent;
	}

	public synchronized boolean isStarted() {
		return started;
	}

	public synchronized boolean isSuspended() {
		return suspended;
	}

	protected void onStartAfter() {
		// template method
	}

	protected void onStartBefore() {
		// template method
	}

	protected void onStopAfter() {
		// template method
	}

	protected void onStopBefore() {
		// template method
	}

	/**
	 * Scan the entries again: those that can no longer be used leave the pool (see
	 * {@link #checkEntries()}).
	 */
	public void refresh() {
		checkEntries();
	}

	@Override
	public <E extends Event> void removeNotificationListener(EventType<? extends E> type,
			INotificationListener<E> listener) {
		dispatcher.removeNotificationListener(type, listener);
	}

	/**
	 * Report <code>message</code> and refuse with a {@link LicenseException}.
	 */
	protected void reportLicenseError(String message) {
		Log.warn(message);
		Reporter.get().reportError(Msg.getString("CommonPool.report.title", getLabel()), message, null,
				getReportingFlags());
		throw new LicenseException(message);
	}

	/**
	 * Hand out entries again after {@link #suspend()}.
	 */
	public void resume() {
		synchronized (this) {
			// Only a started, suspended pool resumes; in any other state nothing happens and no
			// event is sent.
			if (!started || !suspended) {
				return;
			}
			suspended = false;
			// Wakes the checkouts that waited during the suspension.
			notifyAll();
		}
		triggerEvent(new ResumedEvent(this));
	}

	@Override
	public void serialize(IElement element) throws ElementSerializationException {
		element.setAttributeValue("class", getClass().getName());
		element.setAttributeValue("id", getId());
		element.setAttributeValue("autoStart", String.valueOf(isAutoStart()));
		element.setAttributeValue("timeout", String.valueOf(getTimeout()));
		element.setAttributeValue("notificationPercentage", String.valueOf(getNotificationPercentage()));
		// Written in minutes, the unit configure reads "maxUptime" in.
		element.setAttributeValue("maxUptime", String.valueOf(getMaxUptimeMinutes()));
		element.setAttributeValue("maxUsageCount", String.valueOf(getMaxUsageCount()));
		element.setAttributeValue("maxEntryCount", String.valueOf(getMaxEntryCount()));
		element.setAttributeValue("maxActiveEntryCount", String.valueOf(getMaxActiveEntryCount()));
		element.setAttributeValue("reportingFlags", String.valueOf(getReportingFlags()));
	}

	public void setAutoStart(boolean autoStart) {
		this.autoStart = autoStart;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setMaxActiveEntryCount(int maxActiveEntryCount) {
		this.maxActiveEntryCount = maxActiveEntryCount;
	}

	public void setMaxEntryCount(int maxEntryCount) {
		this.maxEntryCount = maxEntryCount;
	}

	/**
	 * The uptime of an entry in minutes, -1 for no limit.
	 */
	public void setMaxUptimeMinutes(long maxUptimeMinutes) {
		this.maxUptimeMinutes = maxUptimeMinutes;
	}

	public void setMaxUsageCount(int maxUsageCount) {
		this.maxUsageCount = maxUsageCount;
	}

	public void setNotificationPercentage(int notificationPercentage) {
		this.notificationPercentage = notificationPercentage;
	}

	public void setPersistent(boolean persistent) {
		this.persistent = persistent;
	}

	public void setReportingFlags(int reportingFlags) {
		this.reportingFlags = reportingFlags;
	}

	public void setTimeout(long timeout) {
		this.timeout = timeout;
	}

	/**
	 * Start the pool. The licence checks of {@link #basicStart()} may refuse it with a
	 * {@link LicenseException}; the pool then stays stopped.
	 */
	public void start() {
		synchronized (this) {
			// A second start does nothing and sends no event.
			if (started) {
				return;
			}
			onStartBefore();
			// If basicStart throws, the pool is not added to StartedPools and started stays false;
			// onStartBefore has already run.
			basicStart();
			// The StartedPools lock is taken only inside the pool lock or on its own, never the
			// other way round.
			synchronized (StartedPools) {
				StartedPools.add(this);
			}
			started = true;
			suspended = false;
		}
		Log.info("{} started", getLogLabel());
		// The hook and the event run after the pool lock is released.
		onStartAfter();
		triggerEvent(new StartedEvent(this));
	}

	/**
	 * Stop the pool: its entries are disposed, waiting checkouts fail with {@link PoolStopped}.
	 */
	public void stop() {
		synchronized (this) {
			if (!started) {
				return;
			}
			onStopBefore();
			try {
				basicStop();
			} finally {
				started = false;
				suspended = false;
				synchronized (StartedPools) {
					StartedPools.remove(this);
				}
				// Woken checkouts find the pool stopped and throw PoolStopped.
				notifyAll();
			}
		}
		Log.info("{} stopped", getLogLabel());
		onStopAfter();
		triggerEvent(new StoppedEvent(this));
	}

	/**
	 * Hand out no entries until {@link #resume()}; entries in use stay with their users.
	 */
	public void suspend() {
		synchronized (this) {
			if (!started || suspended) {
				return;
			}
			// No notifyAll is needed: waiting checkouts could take nothing while suspended anyway.
			suspended = true;
		}
		triggerEvent(new SuspendedEvent(this));
	}

	@Override
	public String toString() {
		// String.valueOf keeps a null label from throwing.
		return String.valueOf(getLogLabel());
	}

	protected void triggerEvent(Event event) {
		dispatcher.triggerEvent(event);
	}
}
