/*
 * Holds one withdrawal of an amount for a license property from an account, to be settled once.
 * Commit publishes the withdrawal through LicenseTools and logs the account's message, while abort
 * hands the amount back through the unit; all fields are fixed at construction.
 */
package de.obvara.tools.license;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LicenseWithdrawal implements ILicenseWithdrawal {

	private static final Logger Log = LoggerFactory.getLogger(LicenseWithdrawal.class);

	private final LicenseAccount account;

	private final LicenseProperty property;

	private final LicensePropertyUnit unit;

	private final int amount;

	public LicenseWithdrawal(LicenseAccount account, LicenseProperty property, LicensePropertyUnit unit,
			int amount) {
		super();
		this.account = account;
		this.property = property;
		this.unit = unit;
		this.amount = amount;
	}

	@Override
	public void abort() {
		// Puts the same amount back into the account through the unit that this withdrawal was
		// made for.
		getUnit().deposit(getAccount(), getAmount());
	}

	@Override
	public void commit() {
		// Publishing comes before logging, so the log line only appears once publishing has
		// returned without throwing.
		LicenseTools.publishWithdraw(getAccount(), property, amount);
		Log.info(getAccount().getWithdrawMessage(amount));
	}

	@Override
	public LicenseAccount getAccount() {
		return account;
	}

	@Override
	public int getAmount() {
		return amount;
	}

	public LicenseProperty getProperty() {
		return property;
	}

	@Override
	public LicensePropertyUnit getUnit() {
		return unit;
	}
}
