/*
 * Covers license checks and usage accounting for validating and embedding signatures. Loading the
 * class sets the global defaults of both usage accounts. The isAuthorized methods combine a global
 * license tier with a per-feature property state, and each withdraw call deducts one unit from the
 * matching account, throwing LicenseException when the license environment refuses.
 */
package com.rentatix.security.document.validation;

import de.obvara.tools.license.EnumLicenseState;
import de.obvara.tools.license.LicenseEnvironment;
import de.obvara.tools.license.LicenseException;
import de.obvara.tools.license.LicensePropertyUnit;

public final class ValidationProduct {

	public static final String LICPROP_ACCOUNT_VALIDATE = "account_validate";

	public static final String LICPROP_ACCOUNT_EMBED = "account_embed";

	protected static final String LICPROP_EMBED = "embed";

	protected static final String LICPROP_VALIDATE = "validate";

	protected static final String LICPROPVAL_TRUE = "true";

	static {
		// Runs once, when the class is first used (for example by withdrawValidate during a
		// license-restricted validation). It sets the validate account default to 0 absolute and
		// the embed account default to 10 per day.
		LicenseEnvironment.get().getLicenseAccountGlobalDefault(
				LICPROP_ACCOUNT_VALIDATE)
				.setValueUnit(0, LicensePropertyUnit.ABSOLUTE);
		LicenseEnvironment.get().getLicenseAccountGlobalDefault(
				LICPROP_ACCOUNT_EMBED)
				.setValueUnit(10, LicensePropertyUnit.PER_DAY);
	}

	public static final synchronized EnumLicenseState getLicenseStateEmbed() {
		return LicenseEnvironment.get().getLicensePropertyWithValueStateGlobal(
				LICPROP_EMBED, LICPROPVAL_TRUE);
	}

	public static final synchronized EnumLicenseState getLicenseStateValidate() {
		return LicenseEnvironment.get().getLicensePropertyWithValueStateGlobal(
				LICPROP_VALIDATE, LICPROPVAL_TRUE);
	}

	/**
	 * Requires the professional tier. The embed property must then be authorized or not
	 * applicable; for example, a state that is neither authorized nor NA returns false.
	 */
	public static final boolean isAuthorizedEmbed() {
		if (!LicenseEnvironment.get().isAuthorizedProfessional()) {
			return false;
		}
		if (!(getLicenseStateEmbed().isAuthorized())
				&& !getLicenseStateEmbed().isNA()) {
			return false;
		}
		return true;
	}

	/**
	 * Requires the basic tier; after that, only an explicit not-authorized validate state refuses,
	 * so other states pass.
	 */
	public static final boolean isAuthorizedValidate() {
		if (!LicenseEnvironment.get().isAuthorizedBasic()) {
			return false;
		}
		if (getLicenseStateValidate().isNotAuthorized()) {
			return false;
		}
		return true;
	}

	public static void withdrawEmbed() throws LicenseException {
		LicenseEnvironment.get().withdraw(LICPROP_ACCOUNT_EMBED, 1);
	}

	public static void withdrawValidate() throws LicenseException {
		LicenseEnvironment.get().withdraw(LICPROP_ACCOUNT_VALIDATE, 1);
	}

}
