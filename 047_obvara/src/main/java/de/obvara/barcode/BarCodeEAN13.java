package de.obvara.barcode;

import java.awt.Graphics2D;

/**
 * Implements the 13-digit barcode variant European/International Article Number (EAN-13). The
 * first digit is not drawn as bars but chooses the parity of the six digits of the left half.
 */
public class BarCodeEAN13 extends BarCodeUPCBased {

	/**
	 * Parity of the left half by the first digit ('A' odd, 'B' even).
	 */
	protected static final String[] setEAN13Parity = { "AAAAAA", "AABABB",
			"AABBAB", "AABBBA", "ABAABB", "ABBAAB", "ABBBAA", "ABABAB",
			"ABABBA", "ABBABA" };

	public BarCodeEAN13() {
		super();
	}

	public BarCodeEAN13(int widthUnits, int heightUnits) {
		super(widthUnits, heightUnits);
	}

	public void paintBars(Graphics2D g2d) {
		// with 12 digits and checksum calculation on, the check digit is appended to the code
		if (getCode().length() == 12 && isCalculateChecksum()) {
			setCode(getCode() + UPCEANCheck(getCode()));
		}
		if (getCode().length() != 13) {
			throw new IllegalArgumentException("wrong data length for EAN13");
		}
		// The first digit only picks the parity row of the left half.
		int first = Character.digit(getCode().charAt(0), 10);
		if (first < 0) {
			throw new IllegalArgumentException("invalid character in code");
		}
		String parity = setEAN13Parity[first];
		paintGuardChar(g2d, "bwb", "nnn", 0);
		setLeftGuardBar(getCurrentX());
		for (int i = 1; i < 13; i++) {
			String strChar = "" + getCode().charAt(i);
			// Digits 1 to 6 use set A or B as the parity says; digits 7 to 12 use the right set.
			if (i <= 6) {
				String[][] set = parity.charAt(i - 1) == 'A' ? setEANLeftA
						: setEANLeftB;
				int intPos = findChar(set, strChar);
				if (intPos < 0) {
					throw new IllegalArgumentException("invalid character in code");
				}
				paintChar(g2d, "wbwb", set[intPos][1], 0);
			} else {
				int intPos = findChar(setEANRight, strChar);
				if (intPos < 0) {
					throw new IllegalArgumentException("invalid character in code");
				}
				paintChar(g2d, "bwbw", setEANRight[intPos][1], 0);
			}
			// The center guard 01010 follows the sixth drawn digit, and its start and end bound
			// the two text blocks.
			if (i == 6) {
				setCenterGuardBarStart(getCurrentX());
				paintGuardChar(g2d, "wbwbw", "nnnnn", 0);
				setCenterGuardBarEnd(getCurrentX());
			}
		}
		setRightGuardBar(getCurrentX());
		paintGuardChar(g2d, "bwb", "nnn", 0);
		setEndOfCode(getCurrentX());
		if (isUPCEANSupplement2()) {
			paintSup2(g2d, getCodeSup());
		} else if (isUPCEANSupplement5()) {
			paintSup5(g2d, getCodeSup());
		}
	}

	/**
	 * The first digit goes left of the start guard, the others in two blocks of six between the
	 * guards.
	 */
	public void paintText(Graphics2D g2d) {
		getTextStyle().formatGraphics(g2d);
		int fontHeight = g2d.getFontMetrics().getHeight();
		int charWidth = g2d.getFontMetrics().stringWidth("X");
		if (isUPCEANSupplement2() || isUPCEANSupplement5()) {
			int shift = (getEndSuplement() - getStartSuplement() - g2d
					.getFontMetrics().stringWidth(getCodeSup())) / 2;
			if (shift < 0) {
				shift = 0;
			}
			g2d.drawString(getCodeSup(), getStartSuplement() + shift,
					getTopMarginUnits() + getSuplementTopMargin() - 2);
		}
		if (isGuardBars() && getCodeIntern().length() >= 13) {
			int y = getBarHeightUnits() + fontHeight + 1 + getTopMarginUnits();
			// The first digit is drawn one "X" width left of the left margin, outside the bars.
			g2d.drawString(getCodeIntern().substring(0, 1), getLeftMarginUnits()
					- charWidth, y);
			// The block is centered between the guards. The shift is clamped to 0, so text wider
			// than the half starts at the guard.
			int shift = (getCenterGuardBarStart() - getLeftGuardBar() - g2d
					.getFontMetrics().stringWidth(getCodeIntern().substring(1, 7))) / 2;
			g2d.drawString(getCodeIntern().substring(1, 7), getLeftGuardBar()
					+ Math.max(shift, 0), y);
			shift = (getRightGuardBar() - getCenterGuardBarEnd() - g2d
					.getFontMetrics().stringWidth(getCodeIntern().substring(7, 13))) / 2;
			g2d.drawString(getCodeIntern().substring(7, 13), getCenterGuardBarEnd()
					+ Math.max(shift, 0), y);
			setCurrentY(y);
		}
	}

	/**
	 * 12 digits of 7 modules plus 11 guard modules: 95 narrow units.
	 */
	protected int calculateBarWidth() {
		// 12 * 7 = 84 modules plus 11 guard modules is 95. At 2 units per module this is 190.
		return 12 * 7 * getNarrowBarUnits() + 11 * getNarrowBarUnits();
	}
}
