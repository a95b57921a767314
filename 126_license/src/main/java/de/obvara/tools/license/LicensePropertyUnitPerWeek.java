package de.obvara.tools.license;

import de.obvara.tools.message.IMessageBundle;

/**
 * A property interpreted to be used as a quantity of weeks.
 * 
 * Whenever a week since the last reset has passed, the counter is reset and
 * can be used again.
 * 
 */
public class LicensePropertyUnitPerWeek extends LicensePropertyUnitPerTime {
	private static final IMessageBundle Msg = PACKAGE.Messages;
	
	/**
	 * 604,800,000 ms; the L suffix is needed to avoid int overflow in the product.
	 */
	public static final long MILLISPERWEEK = 7 * 24 * 60 * 60 * 1000L;

	@Override
	protected long getAccountingPeriod() {
		return MILLISPERWEEK;
	}

	@Override
	public String getId() {
		return "week";
	}

	@Override
	public String getLabel() {
		return Msg.getString("LicensePropertyUnitPerWeek.Label"); //$NON-NLS-1$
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
		// Delays a fixed minute regardless of the time left in the week.
		delay(account, limit, 60 * 1000);
	}

	/**
	 * Prepare the accounting to perform the spending. If the current lastAccess
	 * is not in a suitable accounting period, the account is reset.
	 */
	@Override
	protected void withdraw(LicenseAccount account, int tokens)
			throws LicenseException {
		// Loads persisted state so the week test uses the stored last access.
		checkLoad(account);
		super.withdraw(account, tokens);
		save(account);
	}

}
