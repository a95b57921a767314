package de.obvara.tools.component;

import java.util.List;

/**
 * Checks the resources of an {@link IResourceHolder} in intervals (in a daemon thread that runs
 * while there are resources) and expires those that report being expired.
 */
public class ExpirationWatchdog {

	/**
	 * Holds the resources that are watched.
	 */
	public interface IResourceHolder {

		/**
		 * Expire (release) <code>component</code>.
		 */
		public void expire(IExpirationSupport component);

		public int getResourceCount();

		/**
		 * A snapshot of the resources.
		 */
		public List<IExpirationSupport> getResources();
	}

	/**
	 * One minute by default. A change takes effect at the next wait.
	 */
	private int cleanupInterval = 60000;

	private final IResourceHolder holder;

	private final Object lock = new Object();

	private Thread thread;

	public ExpirationWatchdog(IResourceHolder holder) {
		super();
		this.holder = holder;
	}

	/**
	 * Expire all expired resources now.
	 */
	public void check() {
		for (IExpirationSupport resource : holder.getResources()) {
			try {
				// Each resource is handled on its own: a failure is logged and the rest are still
				// checked.
				if (resource.isExpired()) {
					holder.expire(resource);
				}
			} catch (RuntimeException e) {
				PACKAGE.Log.warn("expiration of {} failed", resource, e);
			}
		}
	}

	public int getCleanupInterval() {
		return cleanupInterval;
	}

	protected void run() {
		while (true) {
			synchronized (lock) {
				// The count is tested under the lock, so a wake between this test and the wait is
				// not lost. With nothing left to watch the thread ends, and wake starts a new one.
				if (holder.getResourceCount() == 0) {
					thread = null;
					return;
				}
				try {
					// Ends on the interval or on a wake; either way a check follows.
					lock.wait(cleanupInterval);
				} catch (InterruptedException e) {
					thread = null;
					return;
				}
			}
			// Runs outside the lock, so slow expire calls do not block wake.
			check();
		}
	}

	/**
	 * The interval of checks in milliseconds.
	 */
	public void setCleanupInterval(int cleanupInterval) {
		this.cleanupInterval = cleanupInterval;
	}

	/**
	 * Make sure the checks run (call when resources were added).
	 */
	public void wake() {
		synchronized (lock) {
			if (thread == null) {
				thread = new Thread(this::run, "expiration watchdog");
				// A daemon thread, so it never keeps the JVM alive.
				thread.setDaemon(true);
				thread.start();
			} else {
				lock.notifyAll();
			}
		}
	}

}
