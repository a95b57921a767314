package de.obvara.cloudsuite.gears.core.manage.license;

import de.obvara.tools.license.LicenseProperty;

/**
 * DTO for LicenseProperty for JMX and actuator, using JavaBeans properties.
 *
 */
public class DtoLicenseProperty {

	private final LicenseProperty property;

	/**
	 * Wraps rather than copies: every getter reads the property at call time.
	 */
	public DtoLicenseProperty(LicenseProperty property) {
		this.property = property;
	}

	/**
	 * @return See {@linkplain LicenseProperty#getName()}.
	 */
	public String getName() {
		return property.getName();
	}

	/**
	 * @return See {@linkplain LicenseProperty#getOptionsString()}.
	 */
	public String getOptions() {
		return property.getOptionsString();
	}

	/**
	 * @return See {@linkplain LicenseProperty#getUnit()}.
	 */
	public String getUnit() {
		// Returns the unit's id, not the unit; throws NullPointerException if the property has no
		// unit.
		return property.getUnit().getId();
	}

	/**
	 * @return See {@linkplain LicenseProperty#getValue()}.
	 */
	public String getValue() {
		return property.getValue();
	}

}
