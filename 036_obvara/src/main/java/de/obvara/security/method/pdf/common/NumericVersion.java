/*
 * Holds a version string and splits its leading run of digits and dots into components that are
 * read as integers.
 */
package de.obvara.security.method.pdf.common;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A simple representation of a numeric version.
 * 
 */
public class NumericVersion {
	private static final Pattern PATTERN = Pattern
			.compile("\\D*([\\d|\\.]*).*");

	private String value;
	private String[] components;

	public NumericVersion(String value) {
		this.value = value;
		Matcher matcher = PATTERN.matcher(value);
		if (matcher.matches()) {
			String match = matcher.group(1);
			components = match.split("\\.");
		} else {
			components = new String[0];
		}
	}

	/**
	 * Indexes past the last component read as 0; for "v1.4.2 beta" the components are 1, 4 and 2,
	 * so getMicro is 2 and get(3) is 0.
	 */
	public int get(int index) {
		if (index < components.length) {
			return Integer.parseInt(components[index]);
		}
		return 0;
	}

	public int getMajor() {
		return get(0);
	}

	public int getMicro() {
		return get(2);
	}

	public int getMinor() {
		return get(1);
	}

	public String toString() {
		return value;
	}
}
