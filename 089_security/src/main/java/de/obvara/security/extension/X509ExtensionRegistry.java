package de.obvara.security.extension;

import de.obvara.tools.component.SingletonProvider;
import de.obvara.tools.servicelocator.ServiceLocator;

/**
 * The registry instance comes from the ServiceLocator on every call, so a replaced service is
 * picked up by later calls.
 */
@SingletonProvider
public class X509ExtensionRegistry {

	/**
	 * Get the current active {@link IX509ExtensionRegistry} instance for
	 * looking up additional extension handlers.
	 * 
	 * @return The shared {@link IX509ExtensionRegistry}
	 */
	public static IX509ExtensionRegistry get() {
		// The implementation defaults to DefaultExtensionRegistry through the
		// ServiceImplementation annotation on the interface.
		return ServiceLocator.get().get(IX509ExtensionRegistry.class);
	}
}
