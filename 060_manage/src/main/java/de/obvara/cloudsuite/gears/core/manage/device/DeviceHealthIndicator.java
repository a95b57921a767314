/*
 * Health indicator for one device: a device implementing IHealthSupport supplies its own details
 * and status code, while any other device reports only its id and implementing class name, with
 * status UP.
 */
package de.obvara.cloudsuite.gears.core.manage.device;

import de.obvara.cloudsuite.gears.core.manage.common.CommonHealthIndicator;
import de.obvara.manage.health.IHealthObject;
import de.obvara.manage.health.IHealthSupport;
import de.obvara.security.device.IDevice;

import java.util.HashMap;
import java.util.Map;

import org.springframework.boot.actuate.health.Health;

/**
 * A {@link HealthIndicator} for a {@link IDevice}.
 *
 */
public class DeviceHealthIndicator extends CommonHealthIndicator {

	private final IDevice device;

	public DeviceHealthIndicator(IDevice device) {
		this.device = device;
	}

	@Override
	protected void doHealthCheck(Health.Builder builder) throws Exception {
		if (device instanceof IHealthSupport healthSupport) {
			IHealthObject health = healthSupport.getHealth();
			// The health object's bean properties become top-level details; computeStatus yields
			// the status code string that is applied next.
			builder.withDetails(toMap(health));
			builder.status(health.computeStatus());
		} else {
			Map<String, Object> details = new HashMap<>();
			details.put("id", device.getId());
			details.put("type", device.getClass().getName());
			builder.withDetails(details);
			builder.up();
		}
	}

}
