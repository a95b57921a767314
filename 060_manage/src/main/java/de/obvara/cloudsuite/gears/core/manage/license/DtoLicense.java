package de.obvara.cloudsuite.gears.core.manage.license;

import com.fasterxml.jackson.annotation.JsonIgnore;

import de.obvara.tools.license.License;
import de.obvara.tools.license.LicenseProperty;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * DTO for License for JMX and actuator, using JavaBeans properties.
 *
 */
public class DtoLicense {

	private final License license;

	public DtoLicense(License license) {
		this.license = license;
	}

	/**
	 * @return See {@linkplain License#getOwnerKey()}.
	 */
	public String getOwner() {
		return license.getOwnerKey();
	}

	/**
	 * @return See {@linkplain License#getProductId()}.
	 */
	public String getProductId() {
		return license.getProductId();
	}

	/**
	 * @return See {@linkplain License#getProductVersion()}.
	 */
	public String getProductVersion() {
		return license.getProductVersion();
	}

	/**
	 * Copies the properties into a fresh list on every call; each getter call iterates the license
	 * again.
	 */
	public List<DtoLicenseProperty> getProperties() {
		Iterator<LicenseProperty> it = license.getProperties();
		List<DtoLicenseProperty> result = new ArrayList<>();
		while (it.hasNext()) {
			result.add(new DtoLicenseProperty(it.next()));
		}
		return result;
	}

	/**
	 * Kept out of the serialized details; health indicators use it as the status instead.
	 */
	@JsonIgnore
	public String getStatusCode() {
		// Only the validity period decides the status, for example an expired license yields DOWN.
		return license.isValidPeriod() ? "UP" : "DOWN";
	}

	/**
	 * @return See {@linkplain License#getValidFromString()}.
	 */
	public String getValidFrom() {
		return license.getValidFromString();
	}

	/**
	 * @return See {@linkplain License#getValidToString()}.
	 */
	public String getValidTo() {
		return license.getValidToString();
	}

	/**
	 * @return See {@linkplain License#isValidPeriod()}.
	 */
	public boolean isValid() {
		return license.isValidPeriod();
	}

}
