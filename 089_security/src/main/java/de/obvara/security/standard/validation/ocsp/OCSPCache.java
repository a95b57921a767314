package de.obvara.security.standard.validation.ocsp;

import de.obvara.tools.component.SingletonProvider;
import de.obvara.tools.servicelocator.ServiceLocator;

/**
 * Access to the global {@link IOCSPCache}; there is none unless one is set.
 */
@SingletonProvider
public class OCSPCache {

	/**
	 * @return The global cache or null.
	 */
	public static IOCSPCache get() {
		// Whatever the ServiceLocator holds, null if nothing was set, so callers must handle a
		// missing cache.
		return ServiceLocator.get().lookup(IOCSPCache.class);
	}

	/**
	 * Set the global cache; null removes it.
	 */
	public static void set(IOCSPCache cache) {
		ServiceLocator.get().put(IOCSPCache.class, cache);
	}

	private OCSPCache() {
		super();
	}

}
