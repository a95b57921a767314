/*
 * Static access point that fetches the IDeviceProviderRegistry service from the service locator on
 * every call.
 */
package de.obvara.security.device;

import de.obvara.tools.component.SingletonProvider;
import de.obvara.tools.servicelocator.ServiceLocator;

@SingletonProvider
public class DeviceProviderRegistry {

	static public IDeviceProviderRegistry get() {
		return ServiceLocator.get().get(IDeviceProviderRegistry.class);
	}

}
