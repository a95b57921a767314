/*
 * Health indicator that exposes a license's DtoLicense properties (owner, product, validity
 * period, properties) as details and reports UP; validity appears only in the "valid" detail,
 * never in the status.
 */
package de.obvara.cloudsuite.gears.core.manage.license;

import de.obvara.cloudsuite.gears.core.manage.common.CommonHealthIndicator;
import de.obvara.tools.license.License;

import org.springframework.boot.actuate.health.Health;

/**
 * A {@link HealthIndicator} for a {@link License}.
 *
 */
public class LicenseHealthIndicator extends CommonHealthIndicator {

	private final License license;

	public LicenseHealthIndicator(License device) {
		this.license = device;
	}

	@Override
	protected void doHealthCheck(Health.Builder builder) throws Exception {
		builder.withDetails(toMap(new DtoLicense(license)));
		builder.up();
	}

}
