/*
 * Wraps the global license checks and usage accounts for signature validation and embedding. A
 * static initializer sets default values for the validate and embed accounts before any method
 * runs. The isAuthorized methods combine a base license level with the state of the embed or
 * validate property. The withdraw methods take one unit from the matching account.
 */
package de.obvara.security.processor.validation;

import de.obvara.tools.license.EnumLicenseState;
import de.obvara.tools.license.ILicenseAccount;
import de.obvara.tools.license.LicenseEnvironment;
import de.obvara.tools.license.LicenseException;
import de.obvara.tools.license.LicenseProduct;
import de.obvara.tools.license.LicensePropertyUnit;

public final class ValidationProduct {

	public final static String LICPROP_ACCOUNT_VALIDATE = "account_validate";

	public final static String LICPROP_ACCOUNT_EMBED = "account_embed";

	protected final static String LICPROP_EMBED = "embed";

	protected final static String LICPROP_VALIDATE = "validate";

	protected final static String LICPROPVAL_TRUE = "true";

	static {
		// default values for new accounts if not created via an existing license
		// file.
		ILicenseAccount //
		accountValidate = LicenseProduct.GLOBAL.getAccount(LICPROP_ACCOUNT_VALIDATE); //
		// The validate account defaults to 0 in absolute units, and the embed account to 10 per
		// day.
		accountValidate.setDefaultValueUnit(0, LicensePropertyUnit.ABSOLUTE); //
		ILicenseAccount //
		accountEmbed = LicenseProduct.GLOBAL.getAccount(LICPROP_ACCOUNT_EMBED); //
		accountEmbed.setDefaultValueUnit(10, LicensePropertyUnit.PER_DAY); //
	}

	public synchronized final static EnumLicenseState getLicenseStateEmbed() {
		return LicenseEnvironment.get().getLicensePropertyWithValueStateGlobal(LICPROP_EMBED, LICPROPVAL_TRUE);
	}

	public synchronized final static EnumLicenseState getLicenseStateValidate() {
		return LicenseEnvironment.get().getLicensePropertyWithValueStateGlobal(LICPROP_VALIDATE, LICPROPVAL_TRUE);
	}

	final public static boolean isAuthorizedEmbed() {
		if (!LicenseEnvironment.get().isAuthorizedProfessional()) {
			return false;
		}
		// Embedding needs the professional level plus an embed property that is either authorized
		// or NA; any other state denies it.
		if (getLicenseStateEmbed().isAuthorized() || getLicenseStateEmbed().isNA()) {
			return true;
		}
		return false;
	}

	final public static boolean isAuthorizedValidate() {
		if (!LicenseEnvironment.get().isAuthorizedBasic()) {
			return false;
		}
		// Validation is looser: the basic level is enough, and only an explicit not-authorized
		// state of the validate property denies it.
		if (getLicenseStateValidate().isNotAuthorized()) {
			return false;
		}
		return true;
	}

	public static void withdrawEmbed() throws LicenseException {
		LicenseEnvironment.get();
		ILicenseAccount account = LicenseProduct.GLOBAL.getAccount(LICPROP_ACCOUNT_EMBED);
		// Reserves one unit and commits it at once; a LicenseException from either step reaches
		// the caller and nothing is withdrawn here.
		account.reserve(1).commit();
	}

	public static void withdrawValidate() throws LicenseException {
		LicenseEnvironment.get();
		ILicenseAccount account = LicenseProduct.GLOBAL.getAccount(LICPROP_ACCOUNT_VALIDATE);
		// Same one-unit reserve and commit as withdrawEmbed, applied to the validate account.
		account.reserve(1).commit();
	}
}
