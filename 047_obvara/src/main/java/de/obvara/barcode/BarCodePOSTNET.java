package de.obvara.barcode;

import java.awt.Graphics2D;

/**
 * Implements postbar barcode variant {@link de.obvara.barcode POSTNET}.
 * 
 */
public class BarCodePOSTNET extends BarCode {

	/**
	 * Each digit is five bars, '1' tall and '0' short; every pattern has exactly two tall bars.
	 */
	protected static final String[][] setPOSTNET = { { "0", "11000" },
			{ "1", "00011" }, { "2", "00101" }, { "3", "00110" },
			{ "4", "01001" }, { "5", "01010" }, { "6", "01100" },
			{ "7", "10001" }, { "8", "10010" }, { "9", "10100" } };

	private double postnetHeightTallBar = 0.25;

	private double postnetHeightShortBar = 0.125;

	public BarCodePOSTNET() {
		super();
	}

	/**
	 * Initialize the barcode with the dimensions specified.
	 * 
	 * @param widthUnits
	 * @param heightUnits
	 */
	public BarCodePOSTNET(int widthUnits, int heightUnits) {
		super(widthUnits, heightUnits);
	}

	public void setPostnetHeightShortBar(double postnetHeightShortBar) {
		// The short height must stay strictly between 0 and the current tall height, so raise the
		// tall height before the short one.
		if (0 < postnetHeightShortBar
				&& postnetHeightShortBar < postnetHeightTallBar)
			this.postnetHeightShortBar = postnetHeightShortBar;
		else
			throw new IllegalArgumentException(
					"Height for short bars must be > 0 and < height of tall bars.");
	}

	public void setPostnetHeightTallBar(double postnetHeightTallBar) {
		// The comparison uses the current short height, which must stay below the new tall height.
		if (0 < postnetHeightTallBar
				&& postnetHeightShortBar < postnetHeightTallBar)
			this.postnetHeightTallBar = postnetHeightTallBar;
		else
			throw new IllegalArgumentException(
					"Height for tall bars must be > 0 and > height of short bars.");
	}

	public void paintBars(Graphics2D g2d) {
		int i;
		String strChar = "";
		int intPos = 0;
		int intCheck;
		String strCheckTemp = "";
		int intAll = 0;
		boolean boFirst = true;
		//
		// store original code
		//
		String strCodeTemp = getCode();

		// Start
		paintPostNetChar(g2d, "1");

		//
		// calculate checksum
		//
		for (i = getCode().length() - 1; i >= 0; i--) {
			strChar = "" + getCode().charAt(i);
			intAll = intAll + findChar(setPOSTNET, strChar);
		}

		// calc check modulo
		intCheck = intAll % 10;
		if (intCheck != 0) {
			intCheck = 10 - intCheck;
		}
		//
		// add checksum to code
		//
		if (isCalculateChecksum()) {
			strCodeTemp = strCodeTemp + new Integer(intCheck).toString();
		}
		//
		// print code
		//
		for (i = 0; i < strCodeTemp.length(); i++) {
			strChar = "" + strCodeTemp.charAt(i);
			intPos = findChar(setPOSTNET, strChar);
			paintPostNetChar(g2d, setPOSTNET[intPos][1]);
		}

		// Stop
		paintPostNetChar(g2d, "1");
	}

	public void paintText(Graphics2D g2d) {
		getTextStyle().formatGraphics(g2d);
		int fontHeight = g2d.getFontMetrics().getHeight();
		// Centred between the left margin and the end of code; a negative shift is clamped to 0.
		int shift = (getEndOfCode() - getLeftMarginUnits() - g2d
				.getFontMetrics().stringWidth(getCodeIntern())) / 2;
		if (shift < 0) {
			shift = 0;
		}
		g2d.drawString(getCodeIntern(), getLeftMarginUnits() + shift,
						getBarHeightUnits() + fontHeight + 1 + getTopMarginUnits());
		setCurrentY(getBarHeightUnits() + fontHeight + 1
				+ getTopMarginUnits());
	}

	/**
	 * Calculate the logical length of the barcode image. Normally only the
	 * bars, not the border.
	 * 
	 * @return The length.
	 * 
	 * @see BarCode#calculateBarWidth()
	 */
	protected int calculateBarWidth() {
		int intCodeLen = getCode().length();
		if (isCalculateChecksum()) {
			intCodeLen = intCodeLen + 1;
		}
		return (intCodeLen * 5 + 2) * (getNarrowBarUnits() + getWideBarUnits());
	}

	/**
	 * method paints a POSTNET character at the current coordinates according
	 * to the POSTNET table
	 * 
	 * @param g2d
	 */
	protected void paintPostNetChar(Graphics2D g2d, String strBarPattern) {
		// Tall bars span the bar height; short bars take the share of it that the short height
		// has of the tall height.
		int postnetHeightShort = (int) (getBarHeightUnits()
				* postnetHeightShortBar / postnetHeightTallBar);
		int postnetHeightTall = getBarHeightUnits();

		getFillStyle().formatGraphics(g2d);

		for (int i = 0; i < strBarPattern.length(); i++) {
			char chrBar = strBarPattern.charAt(i);
			if (chrBar == '1') {
				// draw full bar
				g2d
						.fillRect(getCurrentX(), getTopMarginUnits(),
								getNarrowBarUnits(), postnetHeightTall);
			}
			if (chrBar == '0') {
				// draw short bar
				g2d
						.fillRect(getCurrentX(), getTopMarginUnits()
								+ (postnetHeightTall - postnetHeightShort),
								getNarrowBarUnits(), postnetHeightShort);
			}
			// Each bar advances by narrow plus wide units, so the wide unit acts as the gap
			// between bars.
			setCurrentX(getCurrentX() + getNarrowBarUnits() + getWideBarUnits());
		}
	}
}
