package de.obvara.security.device.session.device;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import de.obvara.security.device.DeviceProviderRegistry;
import de.obvara.security.device.IDeviceProvider;
import de.obvara.security.device.software.device.SoftwareDeviceProvider;

import org.junit.jupiter.api.Test;

/**
 * A session device provider wrapping the devices of another provider.
 */
class SessionDeviceProviderTest {

	@Test
	void listingTwiceGivesTheSameWrapper() {
		for (IDeviceProvider<?> registered : DeviceProviderRegistry.get().getDeviceProviders()) {
			if ("software".equals(registered.getId())) {
				DeviceProviderRegistry.get().unregisterDeviceProvider(registered);
			}
		}
		SoftwareDeviceProvider wrapped = new SoftwareDeviceProvider();
		wrapped.init();
		SessionDeviceProvider provider = new SessionDeviceProvider(wrapped, "session of software");
		provider.init();
		try {
			SessionDevice first = provider.listDevices(null).next();
			SessionDevice second = provider.listDevices(null).next();
			assertSame(first, second);
			assertEquals(1, provider.created.size());
		} finally {
			provider.dispose();
			DeviceProviderRegistry.get().unregisterDeviceProvider(provider);
			DeviceProviderRegistry.get().unregisterDeviceProvider(wrapped);
		}
	}

}
