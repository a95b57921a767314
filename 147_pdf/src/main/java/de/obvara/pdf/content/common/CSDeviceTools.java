package de.obvara.pdf.content.common;

import de.obvara.pdf.content.ICSDevice;

/**
 * Helpers for writing to an {@link ICSDevice}.
 */
public class CSDeviceTools {

	/**
	 * Set the fill color from <code>color</code> by its number of components (1 gray, 3 RGB,
	 * 4 CMYK); <code>null</code> or an empty array sets nothing.
	 */
	public static void setNonStrokeColor(ICSDevice device, float[] color) {
		if (color == null) {
			return;
		}
		switch (color.length) {
		case 1:
			device.setNonStrokeColorGray(color[0]);
			break;
		case 3:
			device.setNonStrokeColorRGB(color[0], color[1], color[2]);
			break;
		case 4:
			device.setNonStrokeColorCMYK(color[0], color[1], color[2], color[3]);
			break;
		// Two components, or more than four, match no device color space, so the current fill
		// color stays.
		default:
			break;
		}
	}

	/**
	 * Set the stroke color from <code>color</code> by its number of components (1 gray, 3
	 * RGB, 4 CMYK); <code>null</code> or an empty array sets nothing.
	 */
	public static void setStrokeColor(ICSDevice device, float[] color) {
		if (color == null) {
			return;
		}
		switch (color.length) {
		case 1:
			device.setStrokeColorGray(color[0]);
			break;
		case 3:
			device.setStrokeColorRGB(color[0], color[1], color[2]);
			break;
		case 4:
			device.setStrokeColorCMYK(color[0], color[1], color[2], color[3]);
			break;
		// As above, any other length leaves the current stroke color.
		default:
			break;
		}
	}

	private CSDeviceTools() {
	}
}
