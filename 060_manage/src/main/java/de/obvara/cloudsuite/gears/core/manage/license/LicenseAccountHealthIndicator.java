/*
 * Health indicator that reports UP with the license's implementing class name as its only detail,
 * reading no other license data.
 */
package de.obvara.cloudsuite.gears.core.manage.license;

import de.obvara.cloudsuite.gears.core.manage.common.CommonHealthIndicator;
import de.obvara.tools.license.License;

import java.util.HashMap;
import java.util.Map;

import org.springframework.boot.actuate.health.Health;

/**
 * A {@link HealthIndicator} for a {@link License}.
 *
 */
public class LicenseAccountHealthIndicator extends CommonHealthIndicator {

	private final License license;

	public LicenseAccountHealthIndicator(License device) {
		this.license = device;
	}

	@Override
	protected void doHealthCheck(Health.Builder builder) throws Exception {
		Map<String, Object> details = new HashMap<>();
		details.put("type", license.getClass().getName());
		builder.withDetails(details);
		builder.up();
	}

}
