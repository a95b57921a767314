/*
 * Declares the account attributes JMX publishes for LicenseAccountMBean; id and type are not among
 * them.
 */
package de.obvara.tools.license.mbean;

public interface LicenseAccountMBeanMBean {

	public int getBalance();

	public String getLicenseProduct();

	public String getLicenseProperty();

	public String getLicensePropertyOptions();

	public String getLicensePropertyValue();

	public int getLimit();

}
