package de.obvara.pdf.fixes;

import de.obvara.pdf.font.PDFont;

/**
 * A font with the range of character codes whose metrics a fix fills in.
 */
public class FontMetricsBean {

	private PDFont font;

	/**
	 * These are inclusive bounds, as fillWidths takes them; fillWidths does nothing when max is
	 * below min.
	 */
	private int min;

	private int max;

	public PDFont getFont() {
		return font;
	}

	public int getMax() {
		return max;
	}

	public int getMin() {
		return min;
	}

	public void setFont(PDFont font) {
		this.font = font;
	}

	public void setMax(int max) {
		this.max = max;
	}

	public void setMin(int min) {
		this.min = min;
	}
}
