/*
 * Aggregate licensing health, rebuilt from LicenseEnvironment on every check. "licenses" holds one
 * LicenseHealthIndicator result per license, and "products" holds one
 * LicenseProductHealthIndicator result per product. The overall status follows only the state of
 * the current default product.
 */
package de.obvara.cloudsuite.gears.core.manage.license;

import de.obvara.cloudsuite.gears.core.manage.common.CommonHealthIndicator;
import de.obvara.tools.license.License;
import de.obvara.tools.license.LicenseEnvironment;
import de.obvara.tools.license.LicenseProduct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.boot.actuate.health.Health;

/**
 * The {@link HealthIndicator} serving all {@link LicenseProduct} entities.
 * <p>
 * The status of the current default {@link LicenseProduct} will be the status
 * of this {@link HealthIndicator}.
 *
 */
public class LicensingHealthIndicator extends CommonHealthIndicator {

	@SuppressWarnings("unchecked")
	protected Object createLicenses() {
		ArrayList<Object> result = new ArrayList<>();
		List<License> licenses = LicenseEnvironment.get().getLicenses();
		for (License license : licenses) {
			// Each entry is a full Health object carrying its own status and details, not just a
			// details map.
			result.add(new LicenseHealthIndicator(license).health());
		}
		return result;
	}

	@SuppressWarnings("unchecked")
	protected Object createProducts() {
		ArrayList<Object> result = new ArrayList<>();
		List<LicenseProduct> products = LicenseEnvironment.get().getLicenseProducts();
		for (LicenseProduct product : products) {
			result.add(new LicenseProductHealthIndicator(product).health());
		}
		return result;
	}

	@Override
	protected void doHealthCheck(Health.Builder builder) throws Exception {
		Map<String, Object> details = new HashMap<>();
		details.put("licenses", createLicenses());
		details.put("products", createProducts());
		builder.withDetails(details);
		LicenseProduct product = LicenseEnvironment.get().getLicenseProduct();
		DtoLicenseProduct dto = new DtoLicenseProduct(product);
		// UP when the default product's state is valid, otherwise DOWN; a non-default product that
		// is invalid shows DOWN inside "products" without changing this status. For example, a
		// valid default plus one invalid second product gives UP overall.
		builder.status(dto.getStatusCode());
	}

}
