/*
 * Parses and checks numbers written with either a comma or a dot as the decimal separator, and
 * turns XFA number picture patterns into DecimalFormat patterns. makeNumber and isNumber apply the
 * same rule: whichever of dot or comma appears last is taken as the decimal separator. The
 * separator symbols and formats are built once when the class loads.
 */
package de.obvara.pdf.xfa.processor;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public class NumberTools {

	public final static DecimalFormatSymbols dotComma = new DecimalFormatSymbols();

	public final static DecimalFormatSymbols commaDot = new DecimalFormatSymbols();

	/**
	 * Indices 0 and 1 use comma grouping with a dot decimal; indices 2 and 3 use dot grouping with
	 * a comma decimal. Even indices group digits and odd indices do not.
	 */
	public static final DecimalFormat[] numberFormat = new DecimalFormat[4];

	static {
		commaDot.setGroupingSeparator(','); //$NON-NLS-1$
		commaDot.setDecimalSeparator('.'); //$NON-NLS-1$

		dotComma.setGroupingSeparator('.'); //$NON-NLS-1$
		dotComma.setDecimalSeparator(','); //$NON-NLS-1$

		numberFormat[0] = new DecimalFormat("#,###.##");//$NON-NLS-1$
		numberFormat[0].setGroupingUsed(true);
		numberFormat[0].setDecimalFormatSymbols(commaDot);

		numberFormat[1] = new DecimalFormat("#,###.##");//$NON-NLS-1$
		numberFormat[1].setGroupingUsed(false);
		numberFormat[1].setDecimalFormatSymbols(commaDot);

		numberFormat[2] = new DecimalFormat("#,###.##");//$NON-NLS-1$
		numberFormat[2].setGroupingUsed(true);
		numberFormat[2].setDecimalFormatSymbols(dotComma);

		numberFormat[3] = new DecimalFormat("#,###.##");//$NON-NLS-1$
		numberFormat[3].setGroupingUsed(false);
		numberFormat[3].setDecimalFormatSymbols(dotComma);
	}

	public static String convertPatternXFA2Java(String pattern) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < pattern.length(); i++) {
			char ch = pattern.charAt(i);
			switch (ch) {
			// Lowercase and uppercase sign letters both become a literal minus.
			case 's':
				// JDK: '-' sign
				sb.append('-');
				break;
			case 'S':
				// JDK: '-' sign
				sb.append('-');
				break;
			case 'z':
				// JDK: '#' any or none
				sb.append('#');
				break;
			case 'Z':
				// JDK: '0' any digit
				sb.append('0');
				break;
			case '8':
				// JDK: '#' any non blank
				sb.append('#');
				break;
			case '9':
				// JDK: '0' any digit
				sb.append('0');
				break;
			default:
				sb.append(ch);
			}
		}
		// JDK: AM/PM marker
		return sb.toString().replaceAll("tt", "a"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public static boolean isNumber(Object value) {
		if (value instanceof Number) {
			return true;
		}
		// A null value becomes the text "null", which fails the pattern check, so null yields
		// false.
		String number = String.valueOf(value);
		if (!matchesNumberPattern(number)) {
			return false;
		}
		try {
			// For "1.234,5", lastDot is 1 and lastComma is 5, so the dots are dropped and the
			// comma becomes a dot, giving 1234.5.
			int lastDot = number.lastIndexOf('.');
			int lastComma = number.lastIndexOf(',');
			if (lastComma >= 0) {
				if (lastDot >= 0) {
					if (lastDot > lastComma) {
						// US
						Double.parseDouble(number.replace(",", "")); //$NON-NLS-1$ //$NON-NLS-2$
					} else {
						Double.parseDouble(number.replaceAll("\\.", "") //$NON-NLS-1$ //$NON-NLS-2$
								.replace(',', '.'));
					}
				} else {
					// DE
					Double.parseDouble(number.replace(',', '.'));
				}
			} else {
				// US
				Double.parseDouble(number);
			}
		} catch (NumberFormatException e) {
			return false;
		}
		return true;
	}

	public static double makeNumber(String value) {
		try {
			// With only commas, "1,5" gives 1.5, and "1,234" likewise gives 1.234.
			int lastDot = value.lastIndexOf('.');
			int lastComma = value.lastIndexOf(',');
			if (lastComma >= 0) {
				if (lastDot >= 0) {
					if (lastDot > lastComma) {
						// US
						return Double.parseDouble(value.replace(",", "")); //$NON-NLS-1$ //$NON-NLS-2$
					} else {
						return Double.parseDouble(value.replaceAll("\\.", "") //$NON-NLS-1$ //$NON-NLS-2$
								.replace(',', '.'));
					}
				} else {
					// DE
					return Double.parseDouble(value.replace(',', '.'));
				}
			} else {
				// US
				return Double.parseDouble(value);
			}
		} catch (NumberFormatException e) {
			// Unparseable text such as "1-2" yields 0.0 instead of an exception.
			return 0.0d;
		}
	}

	protected static boolean matchesNumberPattern(String input) {
		// Accepts one or more digits, dots, commas or minus signs; an empty string, spaces or an
		// exponent fail.
		return input.matches("(\\d|\\.|,|-)+"); //$NON-NLS-1$
	}

}
