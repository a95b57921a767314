package de.obvara.tools.license;

import de.obvara.tools.message.IMessageBundle;

/**
 * A property interpreted to be used as a quantity of hours.
 * 
 * A given counter value can be used until all tokens are spent. Then the check
 * for the restriction (limit) is repeated.
 * 
 */
public class LicensePropertyUnitPerHour extends LicensePropertyUnitPerTime {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * 3,600,000 ms; the int product fits, so no long literal is needed here, unlike the week,
	 * month and year constants.
	 */
	public static final long MILLISPERHOUR = 60 * 60 * 1000;

	@Override
	protected long getAccountingPeriod() {
		return MILLISPERHOUR;
	}

	@Override
	public String getId() {
		return "hour";
	}

	@Override
	public String getLabel() {
		return Msg.getString("LicensePropertyUnitPerHour.Label"); //$NON-NLS-1$
	}

	/**
	 * Delay for one minute by default.
	 * 
	 * override this if you want to change the behavior upon limit exceeding.
	 * E.g. delay wrt next accounting period
	 */
	@Override
	protected void handleRestrictionExceededDefault(LicenseAccount account,
			int limit, float value) throws LicenseException {
		// The delay is a fixed 60,000 ms, not the time left in the current hour.
		delay(account, limit, 60 * 1000);
	}

	/**
	 * Prepare the accounting to perform the spending. If the current lastAccess
	 * is not in a suitable accounting period, the account is reset.
	 */
	@Override
	protected void withdraw(LicenseAccount account, int tokens)
			throws LicenseException {
		// Loads the stored spent tokens and last access first, so the period test in the
		// superclass sees persisted state.
		checkLoad(account);
		super.withdraw(account, tokens);
		// Persists the possibly reset counter and new last access after spending; a failed limit
		// check throws before this.
		save(account);
	}

}
