/*
 * Supplies a one-day accounting period to the per-time base, loading the account before and saving
 * it after the inherited withdrawal.
 */
package de.obvara.tools.license;

import de.obvara.tools.message.IMessageBundle;

/**
 * Units per day
 * 
 * 
 */
public class LicensePropertyUnitPerDay extends LicensePropertyUnitPerTime {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * milliseconds per day
	 */
	public static final long MILLISPERDAY = 86400000L;

	public LicensePropertyUnitPerDay() {
		super();
	}

	@Override
	protected long getAccountingPeriod() {
		return (MILLISPERDAY);
	}

	@Override
	public String getId() {
		return "day";
	}

	@Override
	public String getLabel() {
		return Msg.getString("LicensePropertyUnitPerDay.Label");
	}

	@Override
	protected void handleRestrictionExceededDefault(LicenseAccount la,
			int units, float unitsUsed) throws LicenseException {
		// When onExceeded is unset or neither "fail" nor a number, exceeding waits 60000 ms, shown
		// as 1 min, instead of throwing.
		delay(la, units, 60000);
	}

	@Override
	protected void withdraw(LicenseAccount la, int amount)
			throws LicenseException {
		checkLoad(la);
		super.withdraw(la, amount);
		save(la);
	}

}
