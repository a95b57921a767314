/*
 * Reads license data from the process-wide LicenseEnvironment for the REST layer, keeping no state
 * of its own.
 */
package de.obvara.cloudsuite.gears.license.backend;

import de.obvara.tools.license.ILicenseAccount;
import de.obvara.tools.license.License;
import de.obvara.tools.license.LicenseEnvironment;
import de.obvara.tools.license.LicenseProduct;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Component;

/**
 * Controller for licensing operations.
 */
@Component
public class CtrlLicense {

	public List<? extends ILicenseAccount> getLicenseAccounts() {
		ArrayList<ILicenseAccount> list = new ArrayList<>();
		// Flattens the accounts of every license product into one new list in product order; with
		// no products the list is empty.
		for (LicenseProduct product : LicenseEnvironment.get().getLicenseProducts()) {
			list.addAll(product.getAccounts());
		}
		return list;
	}

	public List<License> getLicenses() {
		return LicenseEnvironment.get().getLicenses();
	}

}
