/*
 * Draws a 12-digit UPC-A symbol and its digits onto a Graphics2D. paintBars pads and checks the
 * code, paints a start guard, six digits from the left table, a center guard, six from the right
 * table, an end guard and an optional supplement. Along the way it records the guard positions
 * that paintText reads to center the digit groups, so paintBars has to run before paintText. Each
 * pattern in both tables sums to 7, which matches the 7 narrow units per digit in
 * calculateBarWidth.
 */
package de.obvara.barcode;

import java.awt.Graphics2D;

/**
 * Implements the 12-digit barcode variant {@link de.obvara.barcode
 * UPC/UniversalProductCode}.
 * 
 */
public class BarCodeUPCA extends BarCodeUPCBased {
	//
	// setUPCALeft:
	// symbol,value
	//
	protected static final String[][] setUPCALeft = { { "0", "3211" },
			{ "1", "2221" }, { "2", "2122" }, { "3", "1411" }, { "4", "1132" },
			{ "5", "1231" }, { "6", "1114" }, { "7", "1312" }, { "8", "1213" },
			{ "9", "3112" } };
	//
	// setUPCARight:
	// symbol,value
	//
	protected static final String[][] setUPCARight = { { "0", "3211" },
			{ "1", "2221" }, { "2", "2122" }, { "3", "1411" }, { "4", "1132" },
			{ "5", "1231" }, { "6", "1114" }, { "7", "1312" }, { "8", "1213" },
			{ "9", "3112" } };

	public BarCodeUPCA() {
		super();
	}

	/**
	 * Initialize the barcode with the dimensions specified.
	 * 
	 * @param widthUnits
	 * @param heightUnits
	 */
	public BarCodeUPCA(int widthUnits, int heightUnits) {
		super(widthUnits, heightUnits);
	}

	public void paintBars(Graphics2D g2d) {
		int i;
		String strChar = "";
		int intPos = 0;
		//
		// UPC Version A
		//
		// check fill checksum
		//
		if (getCode().length() == 11 && isCalculateChecksum()) {
			// setCode stores the appended check digit, so a later call sees 12 digits and does not
			// append a second one.
			setCode(getCode() + UPCEANCheck(this.getCode()));
		}
		// Any other length throws, for example 11 digits with checksum off, or 13 digits.
		if (getCode().length() != 12)
			throw new IllegalArgumentException(
					"wrong data length for UPCA");
		// Start Guard
		paintGuardChar(g2d, "bwb", "nnn", 0);
		setLeftGuardBar(getCurrentX());
		for (i = 0; i < getCode().length(); i++) {
			strChar = "" + getCode().charAt(i);
			intPos = -1;
			// Indexes 0 to 5 use the white-first order "wbwb". Indexes 6 to 11 use the black-first
			// order "bwbw", so the same widths come out with inverted colors.
			if (i <= 5) {
				// Left set A
				intPos = findChar(setUPCALeft, strChar);
				paintChar(g2d, "wbwb", setUPCALeft[intPos][1], 0);
			} else {
				// Right set
				intPos = findChar(setUPCARight, strChar);
				paintChar(g2d, "bwbw", setUPCARight[intPos][1], 0);
			}
			// center Guard
			if (i == 5) {
				setCenterGuardBarStart(getCurrentX());
				paintGuardChar(g2d, "wbwbw", "nnnnn", 0);
				setCenterGuardBarEnd(getCurrentX());
			}
		}
		// Stop Guard
		setRightGuardBar(getCurrentX());
		paintGuardChar(g2d, "bwb", "nnn", 0);
		setEndOfCode(getCurrentX());
		// print supplement
		if (isUPCEANSupplement2()) {
			paintSup2(g2d, getCodeSup());
		} else if (isUPCEANSupplement5()) {
			paintSup5(g2d, getCodeSup());
		}
	}

	public void paintText(Graphics2D g2d) {
		getTextStyle().formatGraphics(g2d);
		int fontHeight = g2d.getFontMetrics().getHeight();
		int charWidth = g2d.getFontMetrics().stringWidth("X");
		//
		// print supplement code
		//
		if (isUPCEANSupplement2() || isUPCEANSupplement5()) {
			// Centers the supplement text. For example, a span of 40 with text 20 wide gives a
			// shift of 10. A negative shift is clamped to 0, so the text never starts left of the
			// supplement.
			int shift = (getEndSuplement() - getStartSuplement() - g2d
					.getFontMetrics().stringWidth(getCodeSup())) / 2;
			if (shift < 0) {
				shift = 0;
			}
			g2d
					.drawString(getCodeSup(), getStartSuplement() + shift,
							getTopMarginUnits() + getSuplementTopMargin() - 2);
		}
		//
		// draw code text
		//
		if (isGuardBars() && getCodeIntern().length() >= 12) {
			//
			// first own block
			//
			int shift = 0;
			// The first digit sits one "X" width left of the left margin, outside the bars.
			g2d.drawString(getCodeIntern().substring(0, 1), getLeftMarginUnits()
							- charWidth,
							getBarHeightUnits() + fontHeight + 1
									+ getTopMarginUnits());
			//
			// second block
			//
			shift = (getCenterGuardBarStart()
					- getLeftGuardBar() - g2d.getFontMetrics().stringWidth(
					getCodeIntern().substring(1, 6))) / 2;
			if (shift < 0) {
				shift = 0;
			}

			g2d.drawString(getCodeIntern().substring(1, 6), getLeftGuardBar()
							+ shift,
							getBarHeightUnits() + fontHeight + 1
									+ getTopMarginUnits());
			//
			// third block
			//
			shift = (getRightGuardBar()
					- getCenterGuardBarEnd() - g2d.getFontMetrics().stringWidth(
					getCodeIntern().substring(6, 11))) / 2;
			if (shift < 0) {
				shift = 0;
			}

			g2d.drawString(getCodeIntern().substring(6, 11),
							getCenterGuardBarEnd() + shift,
							getBarHeightUnits() + fontHeight + 1
									+ getTopMarginUnits());
			//
			// own block
			//
			g2d.drawString(getCodeIntern().substring(11, 12), getEndOfCode()
					+ 3, getBarHeightUnits() + fontHeight + 1
					+ getTopMarginUnits());
			setCurrentY(getBarHeightUnits() + fontHeight + 1
					+ getTopMarginUnits());
		}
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
		// For example, 11 digits with checksum on counts as 12, and at narrow width 1 that gives
		// 12*7 + 11 = 95. The 11 narrow units cover the 3 + 5 + 3 guard modules.
		return intCodeLen * 7 * getNarrowBarUnits() + 11 * getNarrowBarUnits();
	}
}
