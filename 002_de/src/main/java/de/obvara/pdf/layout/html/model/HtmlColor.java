package de.obvara.pdf.layout.html.model;

import java.awt.Color;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * An HTML color with its red, green and blue components (0..1).
 */
public class HtmlColor {

	public static final HtmlColor BLACK = new HtmlColor(0f, 0f, 0f);

	public static final HtmlColor WHITE = new HtmlColor(1f, 1f, 1f);

	private static final Map<String, Integer> NAMES = new HashMap<>();

	static {
		NAMES.put("black", 0x000000); //$NON-NLS-1$
		NAMES.put("silver", 0xC0C0C0); //$NON-NLS-1$
		NAMES.put("gray", 0x808080); //$NON-NLS-1$
		NAMES.put("grey", 0x808080); //$NON-NLS-1$
		NAMES.put("white", 0xFFFFFF); //$NON-NLS-1$
		NAMES.put("maroon", 0x800000); //$NON-NLS-1$
		NAMES.put("red", 0xFF0000); //$NON-NLS-1$
		NAMES.put("purple", 0x800080); //$NON-NLS-1$
		NAMES.put("fuchsia", 0xFF00FF); //$NON-NLS-1$
		NAMES.put("green", 0x008000); //$NON-NLS-1$
		NAMES.put("lime", 0x00FF00); //$NON-NLS-1$
		NAMES.put("olive", 0x808000); //$NON-NLS-1$
		NAMES.put("yellow", 0xFFFF00); //$NON-NLS-1$
		NAMES.put("navy", 0x000080); //$NON-NLS-1$
		NAMES.put("blue", 0x0000FF); //$NON-NLS-1$
		NAMES.put("teal", 0x008080); //$NON-NLS-1$
		NAMES.put("aqua", 0x00FFFF); //$NON-NLS-1$
		NAMES.put("orange", 0xFFA500); //$NON-NLS-1$
	}

	/**
	 * The color for an HTML color value: "#rrggbb", "#rgb", "rgb(r,g,b)" or one of the 16 HTML
	 * color names (and "orange"); null when the value is no color.
	 */
	public static HtmlColor createColor(String value) {
		// Matching ignores case and surrounding blanks; a value that is not a color gives null
		// rather than an exception.
		if (value == null) {
			return null;
		}
		String text = value.trim().toLowerCase(Locale.ROOT);
		try {
			if (text.startsWith("#")) { //$NON-NLS-1$
				String hex = text.substring(1);
				// Short form: each digit is doubled, so "#f80" becomes "ff8800".
				if (hex.length() == 3) {
					hex = new String(new char[] { hex.charAt(0), hex.charAt(0), hex.charAt(1), hex.charAt(1),
							hex.charAt(2), hex.charAt(2) });
				}
				if (hex.length() != 6) {
					return null;
				}
				// Six hex digits always fit in an int; the top byte stays zero.
				return create(Integer.parseInt(hex, 16));
			}
			if (text.startsWith("rgb(") && text.endsWith(")")) { //$NON-NLS-1$ //$NON-NLS-2$
				String[] parts = text.substring(4, text.length() - 1).split(","); //$NON-NLS-1$
				if (parts.length != 3) {
					return null;
				}
				// Only integer components are accepted, divided by 255. A value like "50%" fails
				// to parse and gives null.
				return new HtmlColor(Integer.parseInt(parts[0].trim()) / 255f, Integer.parseInt(parts[1].trim()) / 255f,
						Integer.parseInt(parts[2].trim()) / 255f);
			}
		} catch (NumberFormatException e) {
			return null;
		}
		Integer rgb = NAMES.get(text);
		if (rgb != null) {
			return create(rgb.intValue());
		}
		// Six hex digits without '#' are accepted too. This is checked after the names, so a name
		// can never be read as hex.
		if (text.matches("[0-9a-f]{6}")) { //$NON-NLS-1$
			return create(Integer.parseInt(text, 16));
		}
		return null;
	}

	private static HtmlColor create(int rgb) {
		// Example: 0xFFA500 gives red 1, green 165/255 (about 0.647) and blue 0.
		return new HtmlColor(((rgb >> 16) & 0xFF) / 255f, ((rgb >> 8) & 0xFF) / 255f, (rgb & 0xFF) / 255f);
	}

	private final float blue;

	private final float green;

	private final float red;

	public HtmlColor(float red, float green, float blue) {
		super();
		this.red = red;
		this.green = green;
		this.blue = blue;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof HtmlColor)) {
			return false;
		}
		HtmlColor other = (HtmlColor) obj;
		// Exact float comparison, consistent with hashCode, which uses the bits of the same three
		// floats.
		return red == other.red && green == other.green && blue == other.blue;
	}

	public float getBlue() {
		return blue;
	}

	public float[] getComponents() {
		// A new array on each call, so callers may change it.
		return new float[] { red, green, blue };
	}

	public float getGreen() {
		return green;
	}

	public float getRed() {
		return red;
	}

	@Override
	public int hashCode() {
		return Float.floatToIntBits(red) * 31 * 31 + Float.floatToIntBits(green) * 31 + Float.floatToIntBits(blue);
	}

	public Color toColor() {
		return new Color(red, green, blue);
	}
}
