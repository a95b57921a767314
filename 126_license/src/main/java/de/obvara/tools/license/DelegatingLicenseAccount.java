/*
 * Forwards every ILicenseAccount call to the account that the subclass returns from
 * getBaseAccount, so a subclass only has to supply that account and can override the calls it
 * wants to change.
 */
package de.obvara.tools.license;

import java.time.Instant;

/**
 * A class to encapsulate delegate accounts.
 * 
 */
public abstract class DelegatingLicenseAccount implements ILicenseAccount {

	public int getBalance() {
		return getBaseAccount().getBalance();
	}

	/**
	 * This is called again by each forwarded method, so a subclass may hand out a different base
	 * account over time; returning null makes every forwarding method throw a
	 * NullPointerException.
	 */
	abstract protected ILicenseAccount getBaseAccount();

	public String getLabel() {
		return getBaseAccount().getLabel();
	}

	public LicenseProduct getLicenseProduct() {
		return getBaseAccount().getLicenseProduct();
	}

	public LicenseProperty getLicenseProperty() {
		return getBaseAccount().getLicenseProperty();
	}

	public EnumLicenseState getLicenseState() {
		return getBaseAccount().getLicenseState();
	}

	public int getLimit() {
		return getBaseAccount().getLimit();
	}

	public String getName() {
		return getBaseAccount().getName();
	}

	public Instant getNextReset() {
		return getBaseAccount().getNextReset();
	}

	public boolean isDefined() {
		return getBaseAccount().isDefined();
	}

	public ILicenseWithdrawal reserve(int amount) throws LicenseException {
		return getBaseAccount().reserve(amount);
	}

	public void setDefaultValueUnit(int value, LicensePropertyUnit unit) {
		getBaseAccount().setDefaultValueUnit(value, unit);
	}

	public void withdraw(int amount) throws LicenseException {
		getBaseAccount().withdraw(amount);
	}

}
