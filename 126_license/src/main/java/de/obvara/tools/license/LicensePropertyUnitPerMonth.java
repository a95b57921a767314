package de.obvara.tools.license;

import de.obvara.tools.message.IMessageBundle;

import java.time.Instant;
import java.time.ZonedDateTime;

/**
 * A property interpreted to be used as a quantity of months.
 * 
 * Whenever a new month occurs, the account is reset and can be used again. The
 * unit for spending tokens is month, the accounting period is 30 days.
 * 
 */
public class LicensePropertyUnitPerMonth extends LicensePropertyUnitPerTime {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * 2,592,000,000 ms; the L suffix keeps the product in long arithmetic, since it exceeds the
	 * int range.
	 */
	public static final long MILLISPERMONTH = 30 * 24 * 60 * 60 * 1000L;

	@Override
	protected long getAccountingPeriod() {
		return MILLISPERMONTH;
	}

	@Override
	public String getId() {
		return "month";
	}

	@Override
	public String getLabel() {
		return Msg.getString("LicensePropertyUnitPerMonth.Label"); //$NON-NLS-1$
	}

	@Override
	protected Instant getNextReset(Instant lastAccess) {
		// Calendar months are judged in the system default zone, so the reset instant depends on
		// that zone.
		ZonedDateTime date = lastAccess.atZone(CachedZoneId);
		ZonedDateTime next = date.plusMonths(1);
		// The reset is midnight on the first day of the following month, e.g. a last access on 31
		// January gives 1 February 00:00, not a 30-day span.
		next = ZonedDateTime.of(next.getYear(), next.getMonthValue(), 1, 0, 0, 0, 0, CachedZoneId);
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
		delay(account, limit, 60 * 1000);
	}

	/**
	 * Prepare the accounting to perform the spending. If the current lastAccess
	 * is not in a suitable accounting period, the account is reset.
	 */
	@Override
	protected void withdraw(LicenseAccount account, int tokens)
			throws LicenseException {
		// Loads persisted state before the superclass decides on a reset.
		checkLoad(account);
		super.withdraw(account, tokens);
		// Stores the updated counter and last access after a successful withdrawal.
		save(account);
	}

}
