package de.obvara.barcode;

import java.awt.Graphics2D;

/**
 * Implements the zero suppressed 8-digit barcode variant UPC-E. The code holds the six digits,
 * optionally preceded by the number system (0 or 1) and followed by the check digit. Number
 * system and check digit are not drawn as bars but choose the parity of the six digits.
 */
public class BarCodeUPCE extends BarCodeUPCBased {

	/**
	 * Parity of the six digits for number system 0 by the check digit ('A' odd, 'B' even);
	 * number system 1 uses the opposite parity.
	 */
	protected static final String[] setUPCEParity = { "BBBAAA", "BBABAA",
			"BBAABA", "BBAAAB", "BABBAA", "BAABBA", "BAAABB", "BABABA",
			"BABAAB", "BAABAB" };

	public BarCodeUPCE() {
		super();
	}

	public BarCodeUPCE(int widthUnits, int heightUnits) {
		super(widthUnits, heightUnits);
	}

	/**
	 * The UPC-A code (without check digit) that the UPC-E digits stand for.
	 */
	protected String expand(char numberSystem, String d) {
		// The last digit decides where the suppressed zeros go. "120345" gives "01200000345" and
		// "123455" gives "01234500005" with number system 0.
		char last = d.charAt(5);
		String manufacturer;
		String product;
		if (last <= '2') {
			manufacturer = d.substring(0, 2) + last + "00";
			product = "00" + d.substring(2, 5);
		} else if (last == '3') {
			manufacturer = d.substring(0, 3) + "00";
			product = "000" + d.substring(3, 5);
		} else if (last == '4') {
			manufacturer = d.substring(0, 4) + "0";
			product = "0000" + d.charAt(4);
		} else {
			manufacturer = d.substring(0, 5);
			product = "0000" + last;
		}
		return numberSystem + manufacturer + product;
	}

	public void paintBars(Graphics2D g2d) {
		String code = getCode();
		if (code.length() == 6) {
			// Six digits get number system 0.
			code = "0" + code;
		}
		if (code.length() != 7 && code.length() != 8) {
			throw new IllegalArgumentException("wrong data length for UPCE");
		}
		for (int i = 0; i < code.length(); i++) {
			if (!Character.isDigit(code.charAt(i))) {
				throw new IllegalArgumentException("invalid character in code");
			}
		}
		char numberSystem = code.charAt(0);
		if (numberSystem != '0' && numberSystem != '1') {
			throw new IllegalArgumentException("number system must be 0 or 1");
		}
		String digits = code.substring(1, 7);
		// With 8 digits, the given check digit is used as it is. Otherwise it is computed from the
		// UPC-A expansion.
		String check = code.length() == 8 ? code.substring(7) : UPCEANCheck(expand(
				numberSystem, digits));
		// The check digit picks the parity. For example, check 0 with system 0 gives "BBBAAA".
		String parity = setUPCEParity[Character.digit(check.charAt(0), 10)];
		paintGuardChar(g2d, "bwb", "nnn", 0);
		setLeftGuardBar(getCurrentX());
		for (int i = 0; i < 6; i++) {
			boolean odd = parity.charAt(i) == 'A';
			// Number system 1 inverts every parity of the row.
			if (numberSystem == '1') {
				odd = !odd;
			}
			String[][] set = odd ? setEANLeftA : setEANLeftB;
			int intPos = findChar(set, "" + digits.charAt(i));
			// All characters were checked to be digits above, so findChar always finds them here.
			paintChar(g2d, "wbwb", set[intPos][1], 0);
		}
		setRightGuardBar(getCurrentX());
		// The end guard 010101 is 6 modules wide.
		paintGuardChar(g2d, "wbwbwb", "nnnnnn", 0);
		setEndOfCode(getCurrentX());
		// The stored code is always 8 digits: system, six digits and check.
		setCodeIntern(numberSystem + digits + check);
		if (isUPCEANSupplement2()) {
			paintSup2(g2d, getCodeSup());
		} else if (isUPCEANSupplement5()) {
			paintSup5(g2d, getCodeSup());
		}
	}

	/**
	 * Number system left of the bars, the six digits between the guards, check digit right of
	 * the bars.
	 */
	public void paintText(Graphics2D g2d) {
		getTextStyle().formatGraphics(g2d);
		int fontHeight = g2d.getFontMetrics().getHeight();
		int charWidth = g2d.getFontMetrics().stringWidth("X");
		if (isUPCEANSupplement2() || isUPCEANSupplement5()) {
			int shift = (getEndSuplement() - getStartSuplement() - g2d
					.getFontMetrics().stringWidth(getCodeSup())) / 2;
			g2d.drawString(getCodeSup(), getStartSuplement() + Math.max(shift, 0),
					getTopMarginUnits() + getSuplementTopMargin() - 2);
		}
		if (isGuardBars() && getCodeIntern().length() >= 8) {
			int y = getBarHeightUnits() + fontHeight + 1 + getTopMarginUnits();
			g2d.drawString(getCodeIntern().substring(0, 1), getLeftMarginUnits()
					- charWidth, y);
			int shift = (getRightGuardBar() - getLeftGuardBar() - g2d
					.getFontMetrics().stringWidth(getCodeIntern().substring(1, 7))) / 2;
			g2d.drawString(getCodeIntern().substring(1, 7), getLeftGuardBar()
					+ Math.max(shift, 0), y);
			// The check digit is drawn 3 units right of the last bar.
			g2d.drawString(getCodeIntern().substring(7, 8), getEndOfCode() + 3, y);
			setCurrentY(y);
		}
	}

	/**
	 * 6 digits of 7 modules, 3 start and 6 end guard modules: 51 narrow units.
	 */
	protected int calculateBarWidth() {
		// 6 * 7 = 42 plus 9 guard modules is 51.
		return 6 * 7 * getNarrowBarUnits() + 9 * getNarrowBarUnits();
	}
}
