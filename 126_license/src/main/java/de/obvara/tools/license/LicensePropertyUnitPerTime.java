package de.obvara.tools.license;

import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.preferences.IPreferences;

import java.time.Instant;
import java.time.ZoneId;

/**
 * A property interpreted to be used as a quantity of time periods.
 * 
 * A given counter value can be used until all tokens are spent. Then the check
 * for the restriction (limit) is repeated.
 * 
 */
public abstract class LicensePropertyUnitPerTime extends LicensePropertyUnit {

	/**
	 * Last access is kept as an account attribute, not a field, so one unit instance can serve
	 * many accounts.
	 */
	private final static Attribute ATTR_LASTACCESS = new Attribute("lastAccess");

	protected static Instant getLastAccess(IAttributeSupport account) {
		return (Instant) account.getAttribute(ATTR_LASTACCESS);
	}

	protected static void setLastAccess(IAttributeSupport account, Instant lastAccess) {
		if (lastAccess == null) {
			account.removeAttribute(ATTR_LASTACCESS);
		} else {
			account.setAttribute(ATTR_LASTACCESS, lastAccess);
		}
	}

	/**
	 * Read once at class load; a later change of the default zone is not picked up.
	 */
	protected static final ZoneId CachedZoneId = ZoneId.systemDefault();

	@Override
	public float convertFrom(LicensePropertyUnit predecessor, float note) {
		// Scales the predecessor's per-millisecond value to this period; 2 per hour becomes
		// 2/3,600,000 * 604,800,000 = 336 per week.
		return (float) ((double) predecessor.getCanonicalValue(note) * getAccountingPeriod());
	}

	protected abstract long getAccountingPeriod();

	/**
	 * An internal canonical representation for ranking purposes.
	 * 
	 * @return The given value per millisecond of the accounting period.
	 */
	@Override
	public float getCanonicalValue(float profile) {
		// Divides by the period in milliseconds so values of different units can be ranked: 1 per
		// minute is about 1.67e-5.
		return (float) ((double) profile / getAccountingPeriod());
	}

	protected Instant getNextReset(Instant lastAccess) {
		// Default is a rolling period measured from the last access; month and year override this
		// with calendar boundaries.
		return lastAccess.plusMillis(getAccountingPeriod());
	}

	@Override
	public Instant getNextReset(LicenseAccount account) {
		checkLoad(account);
		Instant lastAccess = getLastAccess(account);
		if (lastAccess == null) {
			// No recorded access means no reset time.
			return null;
		}
		return getNextReset(lastAccess);
	}

	/**
	 * Test, if the given check time is in a new accounting period wrt last
	 * access
	 * 
	 * @param now
	 *            The current time in millis
	 * @return True, indicates the last access time of the account lies in a
	 *         different accounting period wrt the given now, or there was no
	 *         last access.
	 */
	protected boolean isTimeToReset(LicenseAccount account, long now) {
		Instant next = getNextReset(account);
		if (next == null) {
			// An account never accessed always counts as due for reset, which sets its first
			// access time.
			return true;
		}
		return now >= next.toEpochMilli();
	}

	@Override
	protected void load(LicenseAccount account, IPreferences prefs) {
		super.load(account, prefs);
		long lastAccess = prefs.getLong("lastAccess");
		// A stored 0 means no last access, so epoch 0 itself cannot be stored as an access.
		if (lastAccess == 0) {
			setLastAccess(account, null);
		} else {
			setLastAccess(account, Instant.ofEpochMilli(lastAccess));
		}
	}

	protected void resetAccount(LicenseAccount account) {
		setSpentTokens(account, 0);
		// The period is measured from now, not from the previous period boundary.
		setLastAccess(account, Instant.ofEpochMilli(System.currentTimeMillis()));
	}

	@Override
	protected void save(LicenseAccount account, IPreferences prefs) {
		super.save(account, prefs);
		// Assumes a last access is set; withdraw always sets one through resetAccount before
		// saving.
		prefs.put("lastAccess", getLastAccess(account).toEpochMilli());
	}

	/**
	 * Prepare the accounting to perform the spending. If the current lastAccess
	 * is not in a suitable accounting period, the account is reset.
	 */
	@Override
	protected void withdraw(LicenseAccount account, int tokens)
			throws LicenseException {
		long now = System.currentTimeMillis();
		// The reset comes before the limit check, so tokens spent in an elapsed period do not
		// count against the new one.
		if (isTimeToReset(account, now)) {
			resetAccount(account);
		}
		int limit = getLimit(account);
		if (limit >= 0) {
			// Checked before adding tokens; a handler that returns instead of throwing lets the
			// withdrawal go on.
			if (getSpentTokens(account) >= limit) {
				handleRestrictionExceeded(account, limit, getSpentTokens(account));
			}
		}
		setSpentTokens(account, getSpentTokens(account) + tokens);
		super.withdraw(account, tokens);
	}

}
