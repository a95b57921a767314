package de.obvara.stage.security.device.smartcard.tools;

import de.obvara.tools.license.EnumLicenseState;
import de.obvara.tools.license.LicenseEnvironment;

/**
 * Static license check for credential modification; the class cannot be instantiated.
 */
final public class CredentialModifierLicense {

	private static final String LICPROP_PINCHANGE = "pinchange";

	private static final String LICPROPVAL_TRUE = "true";

	private static final String LICPROP_SIGN = "sign";

	/**
	 * Grants access if the "pinchange" license property is true. If that property does not
	 * authorize, the global "sign" license property decides instead.
	 */
	public static final synchronized EnumLicenseState getLicenseState() {
		EnumLicenseState licenseState = LicenseEnvironment.get()
				.getLicensePropertyWithValueStateGlobal(LICPROP_PINCHANGE,
						LICPROPVAL_TRUE);
		if (licenseState.isNotAuthorized()) {
			return LicenseEnvironment.get().getLicensePropertyWithValueStateGlobal(LICPROP_SIGN, LICPROPVAL_TRUE);
		} else {
			return licenseState;
		}
	}

	public static final boolean isAuthorized() {
		// Without basic authorization, neither license above is consulted.
		if (LicenseEnvironment.get().isAuthorizedBasic()) {
			return getLicenseState().isAuthorized();
		} else {
			return false;
		}
	}

	private CredentialModifierLicense() {
		super();
	}

}
