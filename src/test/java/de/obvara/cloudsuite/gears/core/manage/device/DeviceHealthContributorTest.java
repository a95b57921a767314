package de.obvara.cloudsuite.gears.core.manage.device;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.obvara.security.device.DeviceProviderRegistry;
import de.obvara.security.device.IDeviceProvider;
import de.obvara.security.device.software.device.SoftwareDeviceProvider;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.boot.actuate.health.Health;
import org.springframework.boot.actuate.health.HealthIndicator;

/**
 * The actuator health of the registered device providers: each provider is reported under its id
 * with the health of each of its devices.
 */
class DeviceHealthContributorTest {

	@Test
	void reportsProviderWithItsDevices() {
		// The registry is shared by the whole process, so any earlier "software" provider is
		// removed first and the health below comes from the one created here.
		for (IDeviceProvider<?> registered : DeviceProviderRegistry.get().getDeviceProviders()) {
			if ("software".equals(registered.getId())) {
				DeviceProviderRegistry.get().unregisterDeviceProvider(registered);
			}
		}
		new SoftwareDeviceProvider().init();

		// The contributor is looked up by provider id; the device map under "devices" is keyed by
		// device id, here "unique".
		Health health = ((HealthIndicator) new DeviceHealthContributor().getContributor("software")).health();
		assertEquals("UP", health.getStatus().getCode());
		assertEquals("software", health.getDetails().get("id"));
		Health device = (Health) ((Map<?, ?>) health.getDetails().get("devices")).get("unique");
		assertEquals("UP", device.getStatus().getCode());
		assertEquals("available", device.getDetails().get("state"));
	}

}
