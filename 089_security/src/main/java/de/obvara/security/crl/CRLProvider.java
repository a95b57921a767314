package de.obvara.security.crl;

import de.obvara.tools.component.SingletonProvider;
import de.obvara.tools.servicelocator.ServiceLocator;

/**
 * Access to the global {@link ICRLProvider}; there is none unless one is set.
 */
@SingletonProvider
public class CRLProvider {

	/**
	 * @return The global CRL provider or null.
	 */
	public static ICRLProvider get() {
		return ServiceLocator.get().lookup(ICRLProvider.class);
	}

	/**
	 * Set the global CRL provider; null removes it.
	 */
	public static void set(ICRLProvider provider) {
		// The provider lives in the shared service locator, so it is global to every caller of
		// ServiceLocator.get().
		ServiceLocator.get().put(ICRLProvider.class, provider);
	}

	/**
	 * Only static access is intended.
	 */
	private CRLProvider() {
		super();
	}

}
