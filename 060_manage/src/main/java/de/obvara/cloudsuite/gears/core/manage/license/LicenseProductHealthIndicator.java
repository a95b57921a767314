package de.obvara.cloudsuite.gears.core.manage.license;

import de.obvara.cloudsuite.gears.core.manage.common.CommonHealthIndicator;
import de.obvara.tools.license.LicenseProduct;

import org.springframework.boot.actuate.health.Health;

/**
 * A {@link HealthIndicator} for a {@link LicenseProduct}.
 * <p>
 * This is down if the license state of the product is not valid.
 *
 */
public class LicenseProductHealthIndicator extends CommonHealthIndicator {

	private final LicenseProduct product;

	public LicenseProductHealthIndicator(LicenseProduct product) {
		this.product = product;
	}

	@Override
	protected void doHealthCheck(Health.Builder builder) throws Exception {
		// The state is read once here, so the details and the status come from the same snapshot.
		DtoLicenseProduct dto = new DtoLicenseProduct(product);
		builder.withDetails(toMap(dto));
		// Yields UP or DOWN from the product's license state.
		builder.status(dto.getStatusCode());
	}

}
