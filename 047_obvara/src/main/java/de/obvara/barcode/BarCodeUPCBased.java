package de.obvara.barcode;

import java.awt.Graphics2D;

/**
 * Common base of the UPC/EAN barcodes: the EAN symbol sets, the modulo 10 check digit, guard
 * bars and the 2 and 5 digit supplements (EAN-2, EAN-5).
 * <p>
 * The sets give the module widths of a digit: set A (odd parity) and set B (even parity) start
 * with a space, the right set starts with a bar.
 */
public abstract class BarCodeUPCBased extends BarCode {
	//
	// setEANLeftA (odd parity): symbol,value
	//
	protected static final String[][] setEANLeftA = { { "0", "3211" },
			{ "1", "2221" }, { "2", "2122" }, { "3", "1411" }, { "4", "1132" },
			{ "5", "1231" }, { "6", "1114" }, { "7", "1312" }, { "8", "1213" },
			{ "9", "3112" } };
	//
	// setEANLeftB (even parity): symbol,value
	//
	protected static final String[][] setEANLeftB = { { "0", "1123" },
			{ "1", "1222" }, { "2", "2212" }, { "3", "1141" }, { "4", "2311" },
			{ "5", "1321" }, { "6", "4111" }, { "7", "2131" }, { "8", "3121" },
			{ "9", "2113" } };
	//
	// setEANRight: symbol,value
	//
	protected static final String[][] setEANRight = { { "0", "3211" },
			{ "1", "2221" }, { "2", "2122" }, { "3", "1411" }, { "4", "1132" },
			{ "5", "1231" }, { "6", "1114" }, { "7", "1312" }, { "8", "1213" },
			{ "9", "3112" } };

	/**
	 * Parity of the 2 digit supplement by its value modulo 4 ('A' odd, 'B' even).
	 */
	protected static final String[] setSup2Parity = { "AA", "AB", "BA", "BB" };

	/**
	 * Parity of the 5 digit supplement by its check value.
	 */
	protected static final String[] setSup5Parity = { "BBAAA", "BABAA",
			"BAABA", "BAAAB", "ABBAA", "AABBA", "AAABB", "ABABA", "ABAAB",
			"AABAB" };

	/**
	 * Guard bars are on by default, and the text layout of the subclasses depends on them.
	 */
	private boolean guardBars = true;

	private boolean UPCEANSupplement2 = false;

	private boolean UPCEANSupplement5 = false;

	private int leftGuardBar;

	private int centerGuardBarStart;

	private int centerGuardBarEnd;

	private int rightGuardBar;

	private int startSuplement;

	private int endSuplement;

	private String codeSup = "";

	public BarCodeUPCBased() {
		super();
	}

	public BarCodeUPCBased(int widthUnits, int heightUnits) {
		super(widthUnits, heightUnits);
	}

	public int getCenterGuardBarEnd() {
		return centerGuardBarEnd;
	}

	public int getCenterGuardBarStart() {
		return centerGuardBarStart;
	}

	public String getCodeSup() {
		return codeSup;
	}

	public int getEndSuplement() {
		return endSuplement;
	}

	/**
	 * How far guard bars reach below the other bars, into the text line.
	 */
	protected int getGuardBarExtension() {
		// Guard bars reach 5 narrow units below the other bars.
		return 5 * getNarrowBarUnits();
	}

	public int getLeftGuardBar() {
		return leftGuardBar;
	}

	public int getRightGuardBar() {
		return rightGuardBar;
	}

	public int getStartSuplement() {
		return startSuplement;
	}

	/**
	 * Supplement bars start this far below the top margin, leaving room for their text above.
	 */
	public int getSuplementTopMargin() {
		// The offset tracks the font size, so larger text pushes the supplement bars further down.
		return getTextStyle().getFont().getSize() + 2;
	}

	public boolean isGuardBars() {
		return guardBars;
	}

	public boolean isUPCEANSupplement2() {
		return UPCEANSupplement2;
	}

	public boolean isUPCEANSupplement5() {
		return UPCEANSupplement5;
	}

	/**
	 * Like paintChar, but with guard bars on the bars reach down into the text line.
	 */
	protected void paintGuardChar(Graphics2D g2d, String barsSpaces,
			String pattern, int topOffset) {
		// The height is reduced by topOffset, so bars that start lower still end on the same
		// bottom line.
		int height = getBarHeightUnits() - topOffset;
		if (isGuardBars()) {
			height += getGuardBarExtension();
		}
		paintElements(g2d, barsSpaces, pattern, topOffset, height);
	}

	/**
	 * Paints the supplement digits after a gap of 9 modules: guard 1011, then each digit in set A
	 * or B as parity says, with the separator 01 between digits.
	 */
	private void paintSupplement(Graphics2D g2d, String digits, String parity) {
		int top = getSuplementTopMargin();
		// There is a gap of 9 modules between the main code and the supplement.
		setCurrentX(getCurrentX() + 9 * getNarrowBarUnits());
		setStartSuplement(getCurrentX());
		// "bwb" with "112" draws the guard 1011.
		paintChar(g2d, "bwb", "112", top);
		for (int i = 0; i < digits.length(); i++) {
			// The separator 01 goes between digits, never before the first.
			if (i > 0) {
				paintChar(g2d, "wb", "11", top);
			}
			String digit = "" + digits.charAt(i);
			String[][] set = parity.charAt(i) == 'A' ? setEANLeftA : setEANLeftB;
			int pos = findChar(set, digit);
			if (pos < 0) {
				throw new IllegalArgumentException(
						"invalid character in supplement");
			}
			// Left sets start with a space, hence "wbwb".
			paintChar(g2d, "wbwb", set[pos][1], top);
		}
		setEndSuplement(getCurrentX());
		// The painted digits become codeSup, which paintText prints.
		codeSup = digits;
	}

	/**
	 * The 2 digit supplement (EAN-2); its parity follows the value modulo 4.
	 */
	protected void paintSup2(Graphics2D g2d, String digits) {
		// parseInt throws NumberFormatException on empty or non-numeric digits. For example, "34"
		// gives 34 % 4 = 2, which is "BA".
		int value = Integer.parseInt(digits);
		paintSupplement(g2d, digits, setSup2Parity[value % 4]);
	}

	/**
	 * The 5 digit supplement (EAN-5); its parity follows 3 times the digits at odd places plus 9
	 * times the digits at even places, modulo 10.
	 */
	protected void paintSup5(Graphics2D g2d, String digits) {
		int sum = 0;
		for (int i = 0; i < digits.length(); i++) {
			int d = Character.digit(digits.charAt(i), 10);
			// Places 0, 2 and 4 weigh 3 and places 1 and 3 weigh 9. "52495" gives 15 + 18 + 12 +
			// 81 + 15 = 141, which is 1 modulo 10, so the parity is "BABAA".
			sum += (i % 2 == 0) ? 3 * d : 9 * d;
		}
		paintSupplement(g2d, digits, setSup5Parity[sum % 10]);
	}

	public void setCenterGuardBarEnd(int centerGuardBarEnd) {
		this.centerGuardBarEnd = centerGuardBarEnd;
	}

	public void setCenterGuardBarStart(int centerGuardBarStart) {
		this.centerGuardBarStart = centerGuardBarStart;
	}

	/**
	 * The digits of the 2 or 5 digit supplement, painted and printed after the main code.
	 */
	public void setCodeSup(String codeSup) {
		this.codeSup = codeSup;
	}

	public void setEndSuplement(int endSuplement) {
		this.endSuplement = endSuplement;
	}

	public void setGuardBars(boolean guardBars) {
		this.guardBars = guardBars;
	}

	public void setLeftGuardBar(int leftGuardBar) {
		this.leftGuardBar = leftGuardBar;
	}

	public void setRightGuardBar(int rightGuardBar) {
		this.rightGuardBar = rightGuardBar;
	}

	public void setStartSuplement(int startSuplement) {
		this.startSuplement = startSuplement;
	}

	public void setUPCEANSupplement2(boolean supplement2) {
		this.UPCEANSupplement2 = supplement2;
	}

	public void setUPCEANSupplement5(boolean supplement5) {
		this.UPCEANSupplement5 = supplement5;
	}

	/**
	 * The UPC/EAN check digit of the digits given (without check digit): from the right, the
	 * digits are weighted 3, 1, 3, ...; the check digit brings the sum to a multiple of 10. E.g.
	 * "1234567" gives "0".
	 */
	protected String UPCEANCheck(String digits) {
		int sum = 0;
		boolean three = true;
		// The rightmost digit weighs 3. For example, "12" gives 2*3 + 1 = 7, so the check digit is
		// 3.
		for (int i = digits.length() - 1; i >= 0; i--) {
			int d = Character.digit(digits.charAt(i), 10);
			if (d < 0) {
				throw new IllegalArgumentException("invalid character in code");
			}
			sum += three ? 3 * d : d;
			three = !three;
		}
		// The outer % 10 turns a sum that is already a multiple of 10 into "0" rather than "10".
		return String.valueOf((10 - sum % 10) % 10);
	}
}
