package de.obvara.tools.license;

import de.obvara.tools.enumeration.EnumItem;
import de.obvara.tools.enumeration.EnumMeta;

/**
 * Enumerate the possible usage states for a license.
 * <p>
 */
public final class EnumLicenseState extends EnumItem {

	final static public EnumMeta META = getMeta(EnumLicenseState.class);

	/**
	 * The license state is not available (no product license)
	 */
	final static public EnumLicenseState NA = new EnumLicenseState("na");

	/**
	 * The license is not valid.
	 */
	final static public EnumLicenseState INVALID = new EnumLicenseState(
			"invalid");

	/**
	 * The license is a test license only.
	 */
	final static public EnumLicenseState TEST = new EnumLicenseState("test");

	/**
	 * The license is valid. This is the usual production license.
	 */
	final static public EnumLicenseState VALID = new EnumLicenseState("valid");

	static {
		// INVALID is the default state of this enumeration.
		INVALID.setDefault();
	}

	public EnumLicenseState(final String id) {
		super(id);
	}

	/**
	 * States are compared by identity, so only the four constants above count. TEST and VALID are
	 * authorized.
	 */
	public final boolean isAuthorized() {
		return this == TEST || this == VALID;
	}

	public final boolean isInvalid() {
		return this == INVALID;
	}

	public final boolean isNA() {
		return this == NA;
	}

	/**
	 * This is the complement of isAuthorized over the four constants: INVALID and NA.
	 */
	public final boolean isNotAuthorized() {
		return this == INVALID || this == NA;
	}

	/**
	 * @return True if the license is a valid test license.
	 */
	public final boolean isTest() {
		return this == TEST;
	}

	/**
	 * @return True if the license is a valid production license.
	 */
	public final boolean isValid() {
		return this == VALID;
	}
}
