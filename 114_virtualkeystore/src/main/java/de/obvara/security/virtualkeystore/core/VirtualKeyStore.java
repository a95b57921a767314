/*
 * Looks up the IVirtualKeyStore implementation registered with the service locator on each call to
 * get.
 */
package de.obvara.security.virtualkeystore.core;

import de.obvara.tools.component.SingletonProvider;
import de.obvara.tools.servicelocator.ServiceLocator;

@SingletonProvider
public class VirtualKeyStore {
	public static IVirtualKeyStore get() {
		return ServiceLocator.get().get(IVirtualKeyStore.class);
	}
}
