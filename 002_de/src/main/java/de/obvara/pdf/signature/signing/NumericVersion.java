/*
 * Parses the first run of digits and dots in a string into numeric components; for example,
 * "PDF-1.7" yields major 1, minor 7 and micro 0.
 */
package de.obvara.pdf.signature.signing;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NumericVersion {

	private static final Pattern PATTERN = Pattern
			.compile("\\D*([\\d|\\.]*).*");

	private String value;

	private String[] components;

	public NumericVersion(String value2) {
		this.value = value2;

		Matcher m = PATTERN.matcher(value);
		if (m.matches()) {
			this.components = m.group(1).split("\\.");
		} else {
			this.components = new String[0];
		}
	}

	public int get(int i) {
		// A component absent from the string reads as 0.
		if (i < components.length) {
			return Integer.parseInt(components[i]);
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

	@Override
	public String toString() {
		return value;
	}

}
