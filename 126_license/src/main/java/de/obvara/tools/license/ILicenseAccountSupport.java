package de.obvara.tools.license;

/**
 * An object that is charged against a license account.
 */
public interface ILicenseAccountSupport {

	/**
	 * @return The license account of this object.
	 */
	ILicenseAccount getLicenseAccount();

}
