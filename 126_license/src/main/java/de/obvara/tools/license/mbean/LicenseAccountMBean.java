/*
 * Exposes one license account over JMX: balance and limit are read from the wrapped account on
 * each call, alongside the name, options and value of its property and the id of its product.
 */
package de.obvara.tools.license.mbean;

import de.obvara.tools.license.ILicenseAccount;

public class LicenseAccountMBean extends CommonMBean implements
		LicenseAccountMBeanMBean {

	private final ILicenseAccount account;

	public LicenseAccountMBean(ILicenseAccount account) {
		super();
		this.account = account;
	}

	protected ILicenseAccount getAccount() {
		return account;
	}

	public int getBalance() {
		return account.getBalance();
	}

	/**
	 * Gives the object-name id, the property name and product id joined by "@", e.g. "users@P".
	 */
	public String getId() {
		return account.getLicenseProperty().getName() + "@"
				+ account.getLicenseProduct().getId();
	}

	public String getLicenseProduct() {
		return account.getLicenseProduct().getId();
	}

	public String getLicenseProperty() {
		return account.getLicenseProperty().getName();
	}

	public String getLicensePropertyOptions() {
		return account.getLicenseProperty().getOptionsString();
	}

	public String getLicensePropertyValue() {
		return account.getLicenseProperty().getValueUnitString();
	}

	public int getLimit() {
		return account.getLimit();
	}

	@Override
	public String getType() {
		return "Account";
	}

}
