package de.obvara.tools.license;

import de.obvara.tools.message.IMessageBundle;

import java.time.Instant;

/**
 * A property interpreted to be used as a quantity of minutes.
 * 
 * A given counter value can be used until all tokens are spent. Then the check
 * for the restriction (limit) is repeated.
 * 
 */
public class LicensePropertyUnitPerMinute extends LicensePropertyUnitPerTime {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * 60,000 ms per accounting period.
	 */
	public static final long MILLISPERMINUTE = 60 * 1000;

	@Override
	protected long getAccountingPeriod() {
		return MILLISPERMINUTE;
	}

	@Override
	public String getId() {
		return "minute";
	}

	@Override
	public String getLabel() {
		return Msg.getString("LicensePropertyUnitPerMinute.Label"); //$NON-NLS-1$
	}

	/**
	 * Fail for a zero limit, otherwise delay until the current accounting
	 * period ends and reset the account.
	 * 
	 * override this if you want to change the behavior upon limit exceeding.
	 */
	@Override
	protected void handleRestrictionExceededDefault(LicenseAccount account,
			int limit, float value) throws LicenseException {
		// A zero limit never allows any token, so waiting for the next period would not help.
		if (limit == 0) {
			throw new LicenseException(getExceededMessage(account, limit));
		}
		Instant trigger = getLastAccess(account);
		long now = System.currentTimeMillis();
		// Waits for the rest of the period: access at 10:00:00.000 and now 10:00:45.000 gives
		// 60000 - 45000 = 15000 ms.
		delay(account, limit, (int) (getAccountingPeriod() - now + trigger.toEpochMilli()));
		// Starts a new period after the wait so the caller can spend again.
		resetAccount(account);
	}

}
