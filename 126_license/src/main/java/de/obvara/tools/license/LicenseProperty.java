package de.obvara.tools.license;

import de.obvara.tools.lang.LangTools;
import de.obvara.tools.string.StringTools;

import java.util.HashMap;
import java.util.Map;

/**
 * A property of a license.
 * 
 * 
 */
public final class LicenseProperty {

	/**
	 * The default {@link LicenseProperty} which is always available, It sort of
	 * always exists implicitly.
	 */
	public static final LicenseProperty NA = create(License.NA, "na", "0",
			LicensePropertyUnit.DEFAULT, "", false);

	/**
	 * Create a property for the given license from the named property value.
	 * The format is value|options, where the "|options" part is optional. The
	 * value itself may be given as value:unit, where the ":unit" part is
	 * optional and defaults to the default unit.
	 * 
	 * @param license
	 *            The license of the property
	 * @return The LicenseProperty
	 * @throws LicenseException
	 */
	public static LicenseProperty create(License license, String name,
			String valueWithOptions, boolean generic) throws LicenseException {

		// Splits only at the first bar, so "5:day|a=1|b" gives value "5:day" and options "a=1|b".
		String[] parts = valueWithOptions.split("\\|", 2);
		String value = parts[0];
		String options = null;
		if (parts.length > 1) {
			options = parts[1];
		}
		return create(license, name, value, options, generic);
	}

	protected static LicenseProperty create(License license, String name,
			String value, LicensePropertyUnit unit, String optionsString,
			boolean generic) {
		if (unit == null) {
			throw new IllegalArgumentException("unit can not be null");
		}
		String[] options = null;
		if (!StringTools.isEmpty(optionsString)) {
			// An empty or null options string leaves options null, so the option getters return
			// null or 0 rather than an empty result.
			options = optionsString.split("\\|");
		}
		return new LicenseProperty(license, name, value, unit, options, generic);
	}

	public static LicenseProperty create(License license, String name,
			String valueWithUnit, String optionsString, boolean generic) {
		String value;
		LicensePropertyUnit unit = null;
		unit = LicensePropertyUnit.DEFAULT;
		// Splits at the first colon only; a unit is read only when the part before it parses as an
		// int, so "5:day" yields value "5" with the day unit.
		String[] parts = valueWithUnit.split("\\:", 2);
		value = parts[0].trim();
		try {
			// check if value is an integer
			Integer.parseInt(value);
			// value is an int, so there could be a unit
			if (parts.length > 1 && !StringTools.isEmpty(parts[1])) {
				// An unregistered unit id yields a deny unit rather than failing, so every later
				// withdraw throws.
				unit = LicensePropertyUnit.getUnit(parts[1]);
			}
		} catch (Exception e) {
			// value is no number, so there can't be a unit
			value = valueWithUnit;
		}
		return create(license, name, value, unit, optionsString, generic);
	}

	private final String name;

	private final String value;

	private final String[] options;

	private final Map<String, String> optionMap;

	private final LicensePropertyUnit unit;

	private final License license;

	private final boolean generic;

	protected LicenseProperty(License license, String name, String value,
			LicensePropertyUnit unit, String[] options, boolean generic) {
		super();
		this.license = license;
		this.name = name;
		this.value = value;
		this.unit = unit;
		this.options = options;
		if (options != null) {
			optionMap = new HashMap<String, String>();
			for (int i = 0; i < options.length; i++) {
				// "a=b=c" maps a to b and drops the rest; a repeated key keeps the last value.
				String[] option = options[i].split("\\=");
				if (option.length == 1) {
					optionMap.put(option[0], "");
				} else {
					optionMap.put(option[0], option[1]);
				}
			}
		} else {
			optionMap = null;
		}
		this.generic = generic;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof LicenseProperty)) {
			return false;
		}
		LicenseProperty that = (LicenseProperty) obj;
		// Options, license and generic flag are ignored, so properties differing only in those
		// compare equal; hashCode is not overridden to match.
		return LangTools.equals(name, that.name)
				&& LangTools.equals(value, that.value)
				&& LangTools.equals(unit, that.unit);
	}

	public float getCanonicalValue() {
		// A non-numeric value reads as 0, which is passed to the unit; only exactly -1 skips
		// conversion.
		if (getUnit() != null && getValueFloat() != -1.0f) {
			return (getUnit().getCanonicalValue(getValueFloat()));
		}
		return (getValueFloat());
	}

	public License getLicense() {
		return license;
	}

	public String getName() {
		return name;
	}

	public String getNameValueUnitString() {
		StringBuilder builder = new StringBuilder();
		builder.append(getName());
		builder.append("=");
		builder.append(getValueUnitString());
		return builder.toString();
	}

	public String getOption(int n) {
		if (options == null || n < 0 || n >= options.length) {
			return null;
		}
		return options[n];
	}

	public String getOption(String name) {
		if (optionMap == null) {
			return null;
		}
		return optionMap.get(name);
	}

	/**
	 * @return The number of options available for the property.
	 */
	public int getOptionCount() {
		if (options == null) {
			return 0;
		}
		return options.length;
	}

	public String getOptionsString() {
		StringBuilder result = new StringBuilder();
		if (options != null) {
			for (int i = 0; i < options.length; i++) {
				if (i != 0) {
					result.append("|");
				}
				result.append(options[i]);
			}
		}
		return result.toString();
	}

	/**
	 * The globally unique name of the property (within a single license).
	 * 
	 * @return
	 */
	public String getQualifiedName() {
		return (getName() + "@" + license.getProductId());
	}

	public LicensePropertyUnit getUnit() {
		return unit;
	}

	public String getValue() {
		return value;
	}

	public float getValueFloat() {
		try {
			return Float.parseFloat(getValue());
		} catch (NumberFormatException e) {
			// Non-numeric values read as 0, which counts as limited rather than unlimited in
			// isUnlimited.
			return 0.0f;
		}
	}

	public int getValueInt() {
		try {
			return (Integer.parseInt(getValue()));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public String getValueUnitString() {
		StringBuilder sb = new StringBuilder();
		sb.append(getValue());
		if (getUnit() != LicensePropertyUnit.DEFAULT) {
			sb.append(":");
			sb.append(getUnit().getId());
		}
		return (sb.toString());
	}

	/**
	 * @return true if this property is system wide defined
	 */
	public boolean isDefined() {
		return getLicense().isDefined();
	}

	public boolean isGeneric() {
		return generic;
	}

	public boolean isUnlimited() {
		// Any negative value, such as -1, means no limit.
		return getValueFloat() < 0;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("license '");
		sb.append(license.getProductId());
		sb.append("' property '");
		sb.append(name);
		sb.append("'='");
		sb.append(getValueUnitString());
		sb.append("'");
		return (sb.toString());
	}
}
