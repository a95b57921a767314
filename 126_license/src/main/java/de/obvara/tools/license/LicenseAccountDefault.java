/*
 * Holds the default value and unit of an account. Each may be set once and afterwards only to the
 * same value again; any other change throws IllegalStateException. For value, 0 counts as unset: 0
 * to 7 works, 7 to 7 works, while 7 to 8 or 7 to 0 throws.
 */
package de.obvara.tools.license;

/**
 * Container class for default values settings.
 * 
 */
public class LicenseAccountDefault {
	private LicensePropertyUnit unit = null;
	private int value = 0;

	public LicensePropertyUnit getUnit() {
		return unit;
	}

	public int getValue() {
		return value;
	}

	public void setUnit(LicensePropertyUnit unit) {
		if (unit == null) {
			throw new IllegalArgumentException("unit can not be null");
		}
		if (this.unit == null || this.unit == unit) {
			this.unit = unit;
		} else {
			throw new IllegalStateException("license tampering");
		}

	}

	public void setValue(int value) {
		if (this.value == 0 || this.value == value) {
			this.value = value;
		} else {
			throw new IllegalStateException("license tampering");
		}
	}

	public void setValueUnit(int value, LicensePropertyUnit unit) {
		// The value is set before the unit, so if the unit is rejected the new value stays.
		setValue(value);
		setUnit(unit);
	}

}
