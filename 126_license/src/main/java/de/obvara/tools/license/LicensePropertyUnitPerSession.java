package de.obvara.tools.license;

import de.obvara.tools.message.IMessageBundle;

/**
 * A property interpreted to be used as a quantity of host restarts (login
 * sessions).
 * 
 * A given restart counter value can be used until all tokens are spent. Then
 * the check for the restriction (limit) is repeated.
 * 
 */
public class LicensePropertyUnitPerSession extends LicensePropertyUnit {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	@Override
	public String getId() {
		return "session";
	}

	@Override
	public String getLabel() {
		return Msg.getString("LicensePropertyUnitPerSession.Label"); //$NON-NLS-1$
	}

	@Override
	protected void withdraw(LicenseAccount account, int tokens)
			throws LicenseException {
		// A negative limit means unlimited and skips the check.
		int limit = getLimit(account);
		if (limit >= 0) {
			if (getSpentTokens(account) >= limit) {
				// Checked before adding, so spending starts once the count reaches the limit; the
				// new tokens may push the total past it.
				handleRestrictionExceeded(account, limit, getSpentTokens(account));
			}
		}
		// Nothing here ever resets this counter or saves it.
		setSpentTokens(account, getSpentTokens(account) + tokens);
		super.withdraw(account, tokens);
	}

}
