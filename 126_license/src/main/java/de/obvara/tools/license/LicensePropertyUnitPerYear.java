package de.obvara.tools.license;

import de.obvara.tools.message.IMessageBundle;

import java.time.Instant;
import java.time.ZonedDateTime;

/**
 * A property interpreted to be used as a quantity of years.
 * 
 * The account is reset at the start of the same month in the year after the
 * last access and can be used again.
 * 
 */
public class LicensePropertyUnitPerYear extends LicensePropertyUnitPerTime {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * 31,536,000,000 ms; leap days are ignored in this period length, which feeds ranking and
	 * conversion.
	 */
	public static final long MILLISPERYEAR = 365 * 24 * 60 * 60 * 1000L;

	@Override
	protected long getAccountingPeriod() {
		return MILLISPERYEAR;
	}

	@Override
	public String getId() {
		return "year";
	}

	@Override
	public String getLabel() {
		return Msg.getString("LicensePropertyUnitPerYear.Label"); //$NON-NLS-1$
	}

	@Override
	protected Instant getNextReset(Instant lastAccess) {
		ZonedDateTime date = lastAccess.atZone(CachedZoneId);
		// Resets at the first day of the same month one year later, e.g. a 20 March access resets
		// on 1 March next year, short of a full year.
		ZonedDateTime next = ZonedDateTime.of(date.getYear() + 1, date.getMonthValue(), 1, 0, 0, 0, 0, CachedZoneId);
		return next.toInstant();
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
		// Fixed one minute delay, not the time left until the yearly reset.
		delay(account, limit, 60 * 1000);
	}

	/**
	 * Prepare the accounting to perform the spending. If the current lastAccess
	 * is not in a suitable accounting period, the account is reset.
	 */
	@Override
	protected void withdraw(LicenseAccount account, int tokens)
			throws LicenseException {
		// Loads persisted state before the reset test.
		checkLoad(account);
		super.withdraw(account, tokens);
		// Saves the counter and last access after spending.
		save(account);
	}

}
