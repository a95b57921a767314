/*
 * Presents one loaded license to JMX, each getter reading the wrapped license at call time. Each
 * bean takes a number from a class-wide counter at construction, so beans built one after another
 * get distinct ids even for licenses of the same product.
 */
package de.obvara.tools.license.mbean;

import de.obvara.tools.license.License;
import de.obvara.tools.license.LicenseProperty;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The JMX management bean for a {@link License}
 * 
 */
public class LicenseMBean extends CommonMBean implements LicenseMBeanMBean {

	private static int COUNTER = 0;

	private final int id;

	private final License license;

	public LicenseMBean(License license) {
		id = COUNTER++;
		this.license = license;
	}

	public String getId() {
		// The first bean for product "P" yields "P-0", the next one "P-1".
		return license.getProductId() + "-" + id;
	}

	public String getKey() {
		return license.getKeyString();
	}

	public String getOwner() {
		return license.getOwnerKey();
	}

	public java.lang.String getProductId() {
		return license.getProductId();
	}

	public String getProductVersion() {
		return license.getProductVersion();
	}

	/**
	 * Flattens the properties into their toString forms so JMX clients get a plain string array.
	 */
	public String[] getProperties() {
		Iterator iProperties = license.getProperties();
		List result = new ArrayList();
		while (iProperties.hasNext()) {
			LicenseProperty licenseProperty = (LicenseProperty) iProperties
					.next();
			result.add(licenseProperty.toString());
		}
		return (String[]) result.toArray(new String[result.size()]);
	}

	@Override
	public String getType() {
		return "License";
	}

	public String getValidFrom() {
		return license.getValidFromString();
	}

	public String getValidTo() {
		return license.getValidToString();
	}

}
