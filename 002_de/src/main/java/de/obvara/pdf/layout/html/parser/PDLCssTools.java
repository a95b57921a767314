package de.obvara.pdf.layout.html.parser;

import java.util.Locale;

/**
 * Helpers for CSS values in the PDF layout: lengths are converted to user space units (points).
 * Supported units are pt, px (3/4 point), pc, in, cm, mm and em/ex (relative to a 12 point font);
 * a number without unit is taken in points.
 */
public class PDLCssTools {

	/**
	 * The font size em and ex refer to where no font is known.
	 */
	public static final float DEFAULT_FONTSIZE = 12f;

	/**
	 * The length <code>value</code> in points; 0 when it is no length.
	 */
	public static float getSize(String value) {
		if (value == null) {
			return 0;
		}
		String text = value.trim().toLowerCase(Locale.ROOT);
		if (text.isEmpty()) {
			return 0;
		}
		int end = text.length();
		// Only trailing letters form the unit. "50%" keeps the '%' in the number, fails to parse
		// and gives 0.
		while (end > 0 && Character.isLetter(text.charAt(end - 1))) {
			end--;
		}
		String unit = text.substring(end);
		float number;
		try {
			number = Float.parseFloat(text.substring(0, end).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
		switch (unit) {
		case "px": //$NON-NLS-1$
			// Examples: "12px" is 9 points, "2cm" about 56.7, "1.5em" 18 and "1ex" 6.
			return number * 0.75f;
		case "pc": //$NON-NLS-1$
			return number * 12f;
		case "in": //$NON-NLS-1$
			return number * 72f;
		case "cm": //$NON-NLS-1$
			return number * 72f / 2.54f;
		case "mm": //$NON-NLS-1$
			return number * 72f / 25.4f;
		case "em": //$NON-NLS-1$
			return number * DEFAULT_FONTSIZE;
		case "ex": //$NON-NLS-1$
			return number * DEFAULT_FONTSIZE / 2;
		default:
			// A missing or unknown unit is taken as points.
			return number;
		}
	}

	/**
	 * A margin: a percentage of <code>total</code>, else a length; 0 for null.
	 */
	public static float parseMargin(double total, String value) {
		if (value == null) {
			return 0;
		}
		String text = value.trim();
		if (text.endsWith("%")) { //$NON-NLS-1$
			try {
				// Example: total 200 and "10%" give 20; a bad percentage gives 0.
				return (float) (total * Float.parseFloat(text.substring(0, text.length() - 1).trim()) / 100);
			} catch (NumberFormatException e) {
				return 0;
			}
		}
		return getSize(text);
	}

	private PDLCssTools() {
		// tools
	}
}
