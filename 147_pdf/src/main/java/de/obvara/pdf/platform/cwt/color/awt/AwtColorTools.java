package de.obvara.pdf.platform.cwt.color.awt;

import java.awt.Color;

/**
 * AWT colors from PDF color values.
 */
public class AwtColorTools {

	/**
	 * @param values 1 (gray), 3 (RGB) or 4 (CMYK) components from 0 to 1
	 * @return the AWT color, <code>null</code> for <code>null</code> or other numbers of
	 *         components
	 */
	public static Color toColor(float[] values) {
		if (values == null) {
			return null;
		}
		switch (values.length) {
		case 1:
			return new Color(clamp(values[0]), clamp(values[0]), clamp(values[0]));
		case 3:
			return new Color(clamp(values[0]), clamp(values[1]), clamp(values[2]));
		case 4: {
			float k = clamp(values[3]);
			// A plain CMYK to RGB formula with no color profile: each channel is (1 - c) * (1 -
			// k), so c = 0.5 and k = 0.2 give 0.4.
			return new Color((1 - clamp(values[0])) * (1 - k), (1 - clamp(values[1])) * (1 - k),
					(1 - clamp(values[2])) * (1 - k));
		}
		default:
			return null;
		}
	}

	/**
	 * @return the RGB components (0..1) of <code>color</code>
	 */
	public static float[] toValues(Color color) {
		if (color == null) {
			return null;
		}
		// Alpha is dropped; the result always has three components.
		return color.getRGBColorComponents(null);
	}

	private static float clamp(float value) {
		return value < 0 ? 0 : value > 1 ? 1 : value;
	}

	private AwtColorTools() {
	}
}
