/*
 * Counts spent tokens against the property value without calling checkLoad or save, unlike the
 * absolute unit.
 */
package de.obvara.tools.license;

public class LicensePropertyUnitDefault extends LicensePropertyUnit {

	public LicensePropertyUnitDefault() {
		super();
	}

	@Override
	public String getId() {
		return "default";
	}

	@Override
	public String getLabel() {
		return "default unit";
	}

	@Override
	protected void withdraw(LicenseAccount la, int amount)
			throws LicenseException {
		int units = getLimit(la);
		// A negative limit skips this check.
		if (units >= 0 && getSpentTokens(la) >= units) {
			handleRestrictionExceeded(la, units, getSpentTokens(la));
		}
		setSpentTokens(la, getSpentTokens(la) + amount);
		super.withdraw(la, amount);
	}

}
