/*
 * Limits a property to a fixed total of spent tokens, loading the count before and saving it after
 * each withdrawal.
 */
package de.obvara.tools.license;

import de.obvara.tools.message.IMessageBundle;

/**
 * Units limited by an absolute amount
 * 
 * 
 */
public class LicensePropertyUnitAbsolute extends LicensePropertyUnit {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	public LicensePropertyUnitAbsolute() {
		super();
	}

	@Override
	public String getId() {
		return "absolute";
	}

	@Override
	public String getLabel() {
		return Msg.getString("LicensePropertyUnitAbsolute.Label");
	}

	@Override
	protected void withdraw(LicenseAccount la, int amount)
			throws LicenseException {
		checkLoad(la);
		int units = getLimit(la);
		// A negative limit means no limit; only tokens spent before this amount are checked, so
		// limit 5 with 4 spent lets 3 more through, leaving 7.
		if (units >= 0 && getSpentTokens(la) >= units) {
			handleRestrictionExceeded(la, units, getSpentTokens(la));
		}
		setSpentTokens(la, getSpentTokens(la) + amount);
		super.withdraw(la, amount);
		save(la);
	}

}
