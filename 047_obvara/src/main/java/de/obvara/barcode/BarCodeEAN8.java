package de.obvara.barcode;

import java.awt.Graphics2D;

/**
 * Implements the 8-digit barcode variant {@link de.obvara.barcode
 * European/InternationalArticleNumber}.
 * 
 */
public class BarCodeEAN8 extends BarCodeUPCBased {

	public BarCodeEAN8() {
		super();
	}

	/**
	 * Initialize the barcode with the dimensions specified.
	 * 
	 * @param widthUnits
	 * @param heightUnits
	 */
	public BarCodeEAN8(int widthUnits, int heightUnits) {
		super(widthUnits, heightUnits);
	}

	public void paintBars(Graphics2D g2d) {
		int i;
		String strChar = "";
		int intPos = 0;

		//
		// check to fill checksum
		//
		if (getCode().length() == 7 && isCalculateChecksum()) {
			// With exactly 7 digits and checksum calculation on, the check digit is appended to
			// the stored code itself, so a later repaint sees 8 digits and does not append it
			// again.
			setCode(getCode() + UPCEANCheck(this.getCode()));
		}
		//
		// modulo 10 barcode
		//
		if (getCode().length() != 8)
			throw new IllegalArgumentException(
					"wrong data length for EAN8");
		//
		// Start Guard
		//
		paintGuardChar(g2d, "bwb", "nnn", 0);
		// Taken after the start guard so the first text block is centred between this mark and the
		// center guard.
		setLeftGuardBar(getCurrentX());
		
		// Digits 0-3 use the left set A and digits 4-7 use the right set, with the center guard
		// painted right after digit 3.
		for (i = 0; i < 8; i++) {
			strChar = "" + getCode().charAt(i);
			intPos = -1;
			if (i <= 3) {
				// Left set A
				intPos = findChar(setEANLeftA, strChar);
				paintChar(g2d, "wbwb", setEANLeftA[intPos][1], 0);
			} else {
				// Right set
				intPos = findChar(setEANRight, strChar);
				paintChar(g2d, "bwbw", setEANRight[intPos][1], 0);
			}
			//
			// center guard
			//
			if (i == 3) {
				setCenterGuardBarStart(getCurrentX());
				paintGuardChar(g2d, "wbwbw", "nnnnn", 0);
				setCenterGuardBarEnd(getCurrentX());
			}
		}
		//
		// End Guard
		//
		setRightGuardBar(getCurrentX());
		paintGuardChar(g2d, "bwb", "nnn", 0);
		setEndOfCode(getCurrentX());
		//
		// print supplement
		//
		if (isUPCEANSupplement2()) {
			// Both supplement kinds encode the supplement code, matching the printed supplement
			// text.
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
		if (isGuardBars() && getCodeIntern().length() >= 8) {
			int shift = 0;
			//
			// first block
			//
			shift = (getCenterGuardBarStart()
					- getLeftGuardBar() - g2d.getFontMetrics().stringWidth(
					getCodeIntern().substring(0, 4))) / 2;
			if (shift < 0) {
				shift = 0;
			}
			g2d.drawString(getCodeIntern().substring(0, 4), getLeftGuardBar()
							+ shift,
							getBarHeightUnits() + fontHeight + 1
									+ getTopMarginUnits());
			//
			// second block
			//
			shift = (getRightGuardBar()
					- getCenterGuardBarEnd() - g2d.getFontMetrics().stringWidth(
					getCodeIntern().substring(4, 8))) / 2;
			if (shift < 0) {
				shift = 0;
			}
			g2d.drawString(getCodeIntern().substring(4, 8),
							getCenterGuardBarEnd() + shift,
							getBarHeightUnits() + fontHeight + 1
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
		// For 8 digits, 8*7 = 56 modules plus 11 guard modules (3 start, 5 center, 3 end) gives 67
		// narrow units.
		return getCode().length() * 7 * getNarrowBarUnits() + 11
				* getNarrowBarUnits();
	}
}
