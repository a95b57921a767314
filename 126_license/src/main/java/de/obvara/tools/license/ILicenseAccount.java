package de.obvara.tools.license;

import java.time.Instant;

/**
 * An instance of a license account.
 * <p>
 * A license property value is interpreted as the <em>units</em> allowed for
 * this specific account. The {@link LicensePropertyUnit} determines how to
 * interpret this units at consumption and reset time.
 */
public interface ILicenseAccount {

	/**
	 * Units still available. In LicenseAccount this value, getLimit and getNextReset are delegated
	 * to the property's LicensePropertyUnit.
	 */
	int getBalance();

	/**
	 * @return The text to show for this account.
	 */
	String getLabel();

	LicenseProduct getLicenseProduct();

	LicenseProperty getLicenseProperty();

	/**
	 * For a LicenseAccount that falls back to its default this is NA, because the fallback
	 * property belongs to License.NA.
	 */
	EnumLicenseState getLicenseState();

	int getLimit();

	/**
	 * @return The name of the license property this account is kept for.
	 */
	String getName();

	Instant getNextReset();

	/**
	 * Check if this account is defined by a {@link License}.
	 * 
	 * @return True, if the account is defined.
	 */
	boolean isDefined();

	/**
	 * Take <code>value</code> units from this account; the returned withdrawal
	 * is then committed or aborted (which puts the units back).
	 * 
	 * @param value
	 * @return The withdrawal of <code>value</code> units.
	 * @throws LicenseException
	 */
	ILicenseWithdrawal reserve(int value) throws LicenseException;

	/**
	 * Set the value and unit this account has when no license defines it.
	 * 
	 * @param value
	 * @param unit
	 */
	void setDefaultValueUnit(int value, LicensePropertyUnit unit);

	/**
	 * Withdraw <code>value</code> units on this account.
	 * 
	 * @param value
	 * @throws LicenseException
	 */
	void withdraw(int value) throws LicenseException;
}
