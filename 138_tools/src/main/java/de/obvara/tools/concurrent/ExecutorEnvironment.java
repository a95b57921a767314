package de.obvara.tools.concurrent;

import java.util.concurrent.ExecutorService;

/**
 * Holds the executor service used for background work of an application; by
 * default the shared {@link Executor}.
 */
public class ExecutorEnvironment {

	private static final ExecutorEnvironment ACTIVE = new ExecutorEnvironment();

	public static ExecutorEnvironment get() {
		return ACTIVE;
	}

	private ExecutorService service;

	protected ExecutorEnvironment() {
		super();
	}

	/**
	 * The executor service.
	 * 
	 * @return the service
	 */
	public synchronized ExecutorService getService() {
		// Resolved on first request; until then, and unless assigned otherwise, callers get the
		// shared Executor.
		if (service == null) {
			service = Executor.get();
		}
		return service;
	}
}
