package de.obvara.cloudsuite.gears.core.manage.license;

import de.obvara.tools.license.ILicenseAccount;

import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

/**
 * DTO for LicenseAccount for JMX and actuator, using JavaBeans properties.
 *
 */
public class DtoLicenseAccount {

	private final ILicenseAccount account;

	public DtoLicenseAccount(ILicenseAccount account) {
		this.account = account;
	}

	/**
	 * @return See {@linkplain ILicenseAccount#getBalance()}.
	 */
	public int getBalance() {
		return account.getBalance();
	}

	/**
	 * @return See {@linkplain ILicenseAccount#getLabel()}.
	 */
	public String getLabel() {
		return account.getLabel();
	}

	/**
	 * @return See {@linkplain ILicenseAccount#getLimit()}.
	 */
	public int getLimit() {
		return account.getLimit();
	}

	/**
	 * @return See {@linkplain ILicenseAccount#getNextReset()}.
	 */
	public String getNextReset() {
		// Formats the reset instant in the JVM's default zone, so the same account shows different
		// text on hosts with different zones; null stays null.
		return account.getNextReset() == null
				? null
				: DateTimeFormatter.ISO_DATE_TIME.withZone(ZoneId.systemDefault()).format(account.getNextReset());
	}

	/**
	 * @return See {@linkplain ILicenseAccount#getLicenseProduct()}.
	 */
	public String getProduct() {
		// Assumes the account has a product and a property with a unit; a null in that chain
		// throws.
		return account.getLicenseProduct().getId();
	}

	/**
	 * @return See {@linkplain ILicenseAccount#getName()}.
	 */
	public String getProperty() {
		return account.getName();
	}

	/**
	 * @return See {@linkplain ILicenseAccount#getLicenseProperty()}.
	 */
	public String getUnit() {
		return account.getLicenseProperty().getUnit().getId();
	}

}
