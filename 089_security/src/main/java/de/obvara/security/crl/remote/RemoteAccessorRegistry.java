/*
 * Gives static access to the IRemoteAccessorRegistry, which is looked up in the service locator on
 * each call.
 */
package de.obvara.security.crl.remote;

import de.obvara.security.crl.IRemoteAccessorRegistry;
import de.obvara.tools.component.SingletonProvider;
import de.obvara.tools.servicelocator.ServiceLocator;

@SingletonProvider
public class RemoteAccessorRegistry {

	public static IRemoteAccessorRegistry get() {
		return ServiceLocator.get().get(IRemoteAccessorRegistry.class);
	}

}
