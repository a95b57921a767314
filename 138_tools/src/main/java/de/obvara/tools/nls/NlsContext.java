package de.obvara.tools.nls;

import de.obvara.tools.servicelocator.ServiceLocator;

/**
 * Access to the {@link INlsContext} of the process: the one registered with the
 * {@link ServiceLocator}, else a shared {@link StandardNlsContext}.
 */
public class NlsContext {

	private static final INlsContext Default = new StandardNlsContext();

	/**
	 * The active {@link INlsContext}.
	 */
	public static INlsContext get() {
		// Looked up on every call, so a context registered later takes effect at once.
		INlsContext context = ServiceLocator.get().lookup(INlsContext.class);
		if (context == null) {
			// One instance for all callers, so pushes made through it are seen process-wide.
			return Default;
		}
		return context;
	}

	private NlsContext() {
	}
}
