package de.obvara.tools.license;

import de.obvara.tools.message.IMessageBundle;

/**
 * A property unit counting work units without imposing a limit of its own.
 * 
 */
public class LicensePropertyUnitPerWorkUnit extends LicensePropertyUnit {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	@Override
	public int getBalance(LicenseAccount account) {
		// Always reports zero balance, since no tokens are tracked here.
		return 0;
	}

	@Override
	public String getId() {
		return "workunit";
	}

	@Override
	public String getLabel() {
		return Msg.getString("LicensePropertyUnitPerWorkUnit.Label"); //$NON-NLS-1$
	}

	@Override
	public int getLimit(LicenseAccount account) {
		// Zero here is not checked by this class's withdraw, which only delegates.
		return 0;
	}

	/**
	 * Prepare the accounting to perform the spending. No limit is checked here.
	 */
	@Override
	protected void withdraw(LicenseAccount account, int tokens)
			throws LicenseException {
		super.withdraw(account, tokens);
	}

}
