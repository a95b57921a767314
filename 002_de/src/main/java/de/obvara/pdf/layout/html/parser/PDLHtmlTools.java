package de.obvara.pdf.layout.html.parser;

import de.obvara.pdf.font.PDFont;
import de.obvara.pdf.font.outlet.FontFactoryException;
import de.obvara.pdf.font.outlet.FontQuery;
import de.obvara.pdf.font.outlet.IFontFactory;

import java.util.StringTokenizer;

/**
 * Helpers for the HTML attributes of font tags.
 */
public class PDLHtmlTools {

	/**
	 * The point sizes of the HTML font sizes 1 to 7.
	 */
	private static final float[] HTML_FONT_SIZES = new float[] { 7.5f, 10f, 12f, 13.5f, 18f, 24f, 36f };

	/**
	 * The first font of the comma separated list <code>face</code> that <code>factory</code>
	 * provides; <code>current</code> when no face is given; null when none is available.
	 */
	public static PDFont getFont(IFontFactory factory, PDFont current, String face) {
		if (face == null || face.trim().isEmpty()) {
			return current;
		}
		if (factory == null) {
			return null;
		}
		StringTokenizer tokens = new StringTokenizer(face, ","); //$NON-NLS-1$
		while (tokens.hasMoreTokens()) {
			String name = tokens.nextToken().trim();
			// Quotes are stripped from each end on its own, so a lone quote leaves an empty name,
			// which is skipped below.
			if (name.startsWith("\"") || name.startsWith("'")) { //$NON-NLS-1$ //$NON-NLS-2$
				name = name.substring(1);
			}
			if (name.endsWith("\"") || name.endsWith("'")) { //$NON-NLS-1$ //$NON-NLS-2$
				name = name.substring(0, name.length() - 1);
			}
			if (name.isEmpty()) {
				continue;
			}
			// A face the factory rejects with an exception is passed over like one it doesn't
			// have.
			try {
				PDFont font = factory.getFont(new FontQuery(name));
				if (font != null) {
					return font;
				}
			} catch (FontFactoryException e) {
				// try the next face
			}
		}
		return null;
	}

	/**
	 * The font size for the HTML size attribute <code>size</code>: "1" to "7" select a size,
	 * "+n" and "-n" step from the size closest to <code>current</code>, a value with "pt" is taken
	 * in points; <code>current</code> when no size is given or it is malformed.
	 */
	public static float getFontSize(float current, String size) {
		if (size == null || size.trim().isEmpty()) {
			return current;
		}
		String text = size.trim();
		try {
			// A point size is neither clamped nor checked for sign; "12 pt" works because of the
			// trim.
			if (text.endsWith("pt")) { //$NON-NLS-1$
				return Float.parseFloat(text.substring(0, text.length() - 2).trim());
			}
			if (text.startsWith("+") || text.startsWith("-")) { //$NON-NLS-1$ //$NON-NLS-2$
				// A "-n" value keeps its sign, so "-2" gives a delta of -2.
				int delta = Integer.parseInt(text.startsWith("+") ? text.substring(1) : text); //$NON-NLS-1$
				// For example, current 12.5 maps to index 2 (12pt), and "+2" then gives index 4,
				// which is 18pt; steps past either end are clamped.
				return HTML_FONT_SIZES[clamp(indexOf(current) + delta)];
			}
			// Out-of-range sizes are clamped: "0" gives 7.5pt and "9" gives 36pt.
			return HTML_FONT_SIZES[clamp(Integer.parseInt(text) - 1)];
		} catch (NumberFormatException e) {
			return current;
		}
	}

	private static int clamp(int index) {
		return Math.max(0, Math.min(HTML_FONT_SIZES.length - 1, index));
	}

	private static int indexOf(float size) {
		// Starts at size 3 (12pt) and moves only to a strictly closer size, so 11pt, equally far
		// from 10 and 12, stays at index 2.
		int best = 2;
		for (int i = 0; i < HTML_FONT_SIZES.length; i++) {
			if (Math.abs(HTML_FONT_SIZES[i] - size) < Math.abs(HTML_FONT_SIZES[best] - size)) {
				best = i;
			}
		}
		return best;
	}

	private PDLHtmlTools() {
		// tools
	}
}
