package de.obvara.tools.license;

/**
 * An amount taken from a license account by {@link ILicenseAccount#reserve(int)}, that is either
 * committed (the withdrawal is published and logged) or aborted (the amount is put back).
 */
public interface ILicenseWithdrawal {

	/**
	 * Give the reserved amount back to the account.
	 */
	void abort();

	/**
	 * Make the withdrawal final: publish and log it.
	 */
	void commit();

	/**
	 * @return The account the amount was taken from.
	 */
	ILicenseAccount getAccount();

	/**
	 * @return The amount taken.
	 */
	int getAmount();

	/**
	 * @return The unit of the license property that accounted for the amount.
	 */
	LicensePropertyUnit getUnit();

}
