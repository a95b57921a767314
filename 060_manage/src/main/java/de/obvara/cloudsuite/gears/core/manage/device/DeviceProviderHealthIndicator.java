/*
 * Health indicator for one device provider that merges the health of each listed device with the
 * provider's own health. Each device's Health from DeviceHealthIndicator is stored under its id in
 * a "devices" detail. Only a DOWN status, from a device or from the provider, lowers the result
 * from UP.
 */
package de.obvara.cloudsuite.gears.core.manage.device;

import de.obvara.cloudsuite.gears.core.manage.common.CommonHealthIndicator;
import de.obvara.manage.health.IHealthObject;
import de.obvara.manage.health.IHealthSupport;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.IDeviceProvider;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.springframework.boot.actuate.health.Health;
import org.springframework.boot.actuate.health.Status;

/**
 * A {@link HealthIndicator} for a {@link IDeviceProvider}.
 * <p>
 * This is down if the {@link IDeviceProvider} or any members are down.
 */
public class DeviceProviderHealthIndicator extends CommonHealthIndicator {

	private final IDeviceProvider deviceProvider;

	public DeviceProviderHealthIndicator(IDeviceProvider deviceProvider) {
		this.deviceProvider = deviceProvider;
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void doHealthCheck(Health.Builder builder) throws Exception {
		Status status = Status.UP;
		Iterator<IDevice> itDevices = deviceProvider.listDevices(null);
		Map<String, Object> devices = new HashMap<>();
		while (itDevices.hasNext()) {
			IDevice device = itDevices.next();
			// health() from AbstractHealthIndicator turns an exception in a device check into
			// DOWN, so one failing device makes the whole provider DOWN; statuses such as UNKNOWN
			// or OUT_OF_SERVICE leave it UP.
			Health deviceHealth = new DeviceHealthIndicator(device).health();
			devices.put(device.getId(), deviceHealth);
			if (Status.DOWN.equals(deviceHealth.getStatus())) {
				status = Status.DOWN;
			}
		}
		builder.withDetail("devices", devices);
		if (deviceProvider instanceof IHealthSupport healthSupport) {
			IHealthObject health = healthSupport.getHealth();
			// Added after "devices", so a same-named key from the provider health replaces the
			// device map.
			builder.withDetails(toMap(health));
			Status providerStatus = new Status(health.computeStatus());
			if (Status.DOWN.equals(providerStatus)) {
				status = Status.DOWN;
			}
		} else {
			Map<String, Object> details = new HashMap<>();
			details.put("id", deviceProvider.getId());
			details.put("type", deviceProvider.getClass().getName());
			builder.withDetails(details);
		}
		builder.status(status);
	}

}
