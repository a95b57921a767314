package de.obvara.pdf.tools.kernel;

import java.util.ArrayList;
import java.util.List;

/**
 * Color values as used in PDF: 1 (gray), 3 (RGB) or 4 (CMYK) components from 0 to 1.
 */
public class PDFColorTools {

	/**
	 * @return <code>values</code> with each component limited to 0..1; <code>null</code> if
	 *         <code>values</code> is <code>null</code> or has no valid number of components
	 *         (1, 3 or 4)
	 */
	public static float[] fixColorValues(float[] values) {
		if (values == null) {
			return null;
		}
		if (values.length != 1 && values.length != 3 && values.length != 4) {
			return null;
		}
		float[] result = new float[values.length];
		for (int i = 0; i < values.length; i++) {
			float value = values[i];
			// NaN and negatives become 0, and values above 1 become 1.
			if (Float.isNaN(value) || value < 0) {
				value = 0;
			} else if (value > 1) {
				value = 1;
			}
			result[i] = value;
		}
		return result;
	}

	/**
	 * Parse a color: components from 0 to 1 separated by blanks, commas or semicolons ("0",
	 * "1 0 0", "0,0,0,1"), or "#rrggbb".
	 *
	 * @return the color values, <code>null</code> for <code>null</code>, an empty or an
	 *         unreadable text
	 */
	public static float[] parse(String text) {
		if (text == null) {
			return null;
		}
		String value = text.trim();
		if (value.isEmpty()) {
			return null;
		}
		if (value.startsWith("#")) { //$NON-NLS-1$
			String hex = value.substring(1);
			// Short form: "#f80" becomes "ff8800".
			if (hex.length() == 3) {
				hex = "" + hex.charAt(0) + hex.charAt(0) + hex.charAt(1) + hex.charAt(1) //$NON-NLS-1$
						+ hex.charAt(2) + hex.charAt(2);
			}
			if (hex.length() != 6) {
				return null;
			}
			try {
				int rgb = Integer.parseInt(hex, 16);
				// For example, "#ff8000" gives 1, about 0.502 and 0.
				return new float[] { ((rgb >> 16) & 0xff) / 255f, ((rgb >> 8) & 0xff) / 255f,
						(rgb & 0xff) / 255f };
			} catch (NumberFormatException e) {
				return null;
			}
		}
		List<Float> components = new ArrayList<Float>();
		for (String part : value.split("[\\s,;]+")) { //$NON-NLS-1$
			// A leading separator yields an empty first part from split.
			if (part.isEmpty()) {
				continue;
			}
			try {
				components.add(Float.parseFloat(part));
			} catch (NumberFormatException e) {
				return null;
			}
		}
		float[] result = new float[components.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = components.get(i);
		}
		// Neither the count nor the range is checked here; fixColorValues handles both.
		return result.length == 0 ? null : result;
	}

	/**
	 * @return <code>values</code> as text (parsable with {@link #parse(String)})
	 */
	public static String toString(float[] values) {
		if (values == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (float value : values) {
			if (sb.length() > 0) {
				sb.append(' ');
			}
			// Float text such as "1.0 0.5", which parse reads back.
			sb.append(value);
		}
		return sb.toString();
	}

	private PDFColorTools() {
	}
}
