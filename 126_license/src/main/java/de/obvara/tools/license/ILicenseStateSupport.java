package de.obvara.tools.license;

/**
 * An object whose use depends on a license and that reports the state of that license.
 */
public interface ILicenseStateSupport {

	/**
	 * @return The state of the license for this object.
	 */
	EnumLicenseState getLicenseState();

}
