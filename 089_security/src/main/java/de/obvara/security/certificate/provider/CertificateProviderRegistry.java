package de.obvara.security.certificate.provider;

import de.obvara.tools.component.SingletonProvider;
import de.obvara.tools.servicelocator.ServiceLocator;

/**
 * Access to the global {@link ICertificateProviderRegistry}, the registry of all
 * {@link ICertificateProvider}s known to the application. Without an explicit registry a
 * {@link SimpleCertificateProviderRegistry} is used.
 */
@SingletonProvider
public class CertificateProviderRegistry {

	public static ICertificateProviderRegistry get() {
		// The first lookup runs without the lock. The second, under the class lock, makes
		// concurrent callers of this method create and store only one default registry.
		ICertificateProviderRegistry registry = ServiceLocator.get().lookup(ICertificateProviderRegistry.class);
		if (registry == null) {
			synchronized (CertificateProviderRegistry.class) {
				registry = ServiceLocator.get().lookup(ICertificateProviderRegistry.class);
				if (registry == null) {
					registry = new SimpleCertificateProviderRegistry();
					ServiceLocator.get().put(ICertificateProviderRegistry.class, registry);
				}
			}
		}
		return registry;
	}

	/**
	 * Replace the global registry; null drops it, so that a new default is created on demand.
	 */
	public static void set(ICertificateProviderRegistry registry) {
		// This bypasses the lock in get.
		ServiceLocator.get().put(ICertificateProviderRegistry.class, registry);
	}

	private CertificateProviderRegistry() {
		super();
	}

}
