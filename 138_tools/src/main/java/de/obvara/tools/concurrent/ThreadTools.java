package de.obvara.tools.concurrent;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Helpers for threads: sleeping without checked exceptions and named thread
 * factories.
 */
public class ThreadTools {

	/**
	 * A factory for threads named <code>name-1</code>, <code>name-2</code>,
	 * ...
	 */
	private static final class NamedThreadFactory implements ThreadFactory {

		/**
		 * The counter belongs to each factory, so two factories with the same name both start at
		 * "-1".
		 */
		private final AtomicInteger counter = new AtomicInteger();

		private final boolean daemon;

		private final String name;

		NamedThreadFactory(String name, boolean daemon) {
			this.name = name;
			this.daemon = daemon;
		}

		@Override
		public Thread newThread(Runnable runnable) {
			// For the name "worker" this gives "worker-1", "worker-2", and so on.
			Thread thread = new Thread(runnable, name + "-" //$NON-NLS-1$
					+ counter.incrementAndGet());
			// Set explicitly, so the thread does not take the daemon status of the thread that
			// creates it.
			thread.setDaemon(daemon);
			return thread;
		}
	}

	/**
	 * A new (not started) thread.
	 * 
	 * @param runnable
	 *            the code to run
	 * @param name
	 *            the name of the thread
	 * @return the thread
	 */
	public static Thread newThread(Runnable runnable, String name) {
		// The daemon status is not set here, so the new thread takes it from the creating thread.
		return new Thread(runnable, name);
	}

	/**
	 * A factory for named user (non daemon) threads.
	 * 
	 * @param name
	 *            the prefix of the thread names
	 * @return the factory
	 */
	public static ThreadFactory newThreadFactory(String name) {
		return new NamedThreadFactory(name, false);
	}

	/**
	 * A factory for named daemon threads, which do not keep the JVM alive.
	 * 
	 * @param name
	 *            the prefix of the thread names
	 * @return the factory
	 */
	public static ThreadFactory newThreadFactoryDaemon(String name) {
		return new NamedThreadFactory(name, true);
	}

	/**
	 * Sleep for <code>millis</code> milliseconds. An interrupt ends the sleep
	 * early and leaves the interrupt flag of the thread set.
	 * 
	 * @param millis
	 *            the time to sleep
	 */
	public static void sleep(long millis) {
		// Zero or negative durations return at once; Thread.sleep rejects negative values.
		if (millis <= 0) {
			return;
		}
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// The flag is set again so callers can still see the interrupt.
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Only static helpers, so no instances are created.
	 */
	private ThreadTools() {
		super();
	}
}
