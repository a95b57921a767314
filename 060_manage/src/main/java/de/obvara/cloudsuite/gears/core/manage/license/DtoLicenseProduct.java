package de.obvara.cloudsuite.gears.core.manage.license;

import com.fasterxml.jackson.annotation.JsonIgnore;

import de.obvara.tools.license.EnumLicenseState;
import de.obvara.tools.license.LicenseEnvironment;
import de.obvara.tools.license.LicenseProduct;

import java.util.List;

/**
 * DTO for LicenseProduct for JMX and actuator, using JavaBeans properties.
 *
 */
public class DtoLicenseProduct {

	private final LicenseProduct product;
	private final EnumLicenseState state;

	public DtoLicenseProduct(LicenseProduct product) {
		this.product = product;
		// The state is captured once at construction, so getState and getStatusCode agree even if
		// the environment changes afterwards.
		this.state = LicenseEnvironment.get().getLicenseProductState(product);
	}

	/**
	 * @return See {@linkplain LicenseProduct#getAccounts()}.
	 */
	public List<DtoLicenseAccount> getAccounts() {
		// Returns an unmodifiable list built on each call.
		return product.getAccounts().stream().map(a -> new DtoLicenseAccount(a)).toList();
	}

	/**
	 * @return See {@linkplain LicenseProduct#getId()}.
	 */
	public String getId() {
		return product.getId();
	}

	/**
	 * @return See {@linkplain LicenseProduct#getLabel()}.
	 */
	public String getLabel() {
		return product.getLabel();
	}

	/**
	 * @return See {@linkplain LicenseEnvironment#getLicenses(LicenseProduct)}.
	 */
	public List<DtoLicense> getLicenses() {
		// Queries the environment on every call, unlike the state, which is fixed at construction.
		return LicenseEnvironment.get().getLicenses(product).stream().map(l -> new DtoLicense(l)).toList();
	}

	/**
	 * @return See
	 *         {@linkplain LicenseEnvironment#getLicenseProductState(LicenseProduct)}.
	 */
	public String getState() {
		return state.getId();
	}

	/**
	 * Excluded from the serialized details and used only as the indicator status.
	 */
	@JsonIgnore
	public String getStatusCode() {
		// Any state that is not valid maps to DOWN.
		return state.isValid() ? "UP" : "DOWN";
	}

	/**
	 * @return See {@linkplain LicenseProduct#getVersion()}.
	 */
	public String getVersion() {
		return product.getVersion();
	}

	/**
	 * @return See {@linkplain LicenseProduct#isMain()}.
	 */
	public boolean isMain() {
		return product.isMain();
	}

}
