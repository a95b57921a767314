package de.obvara.barcode;

import java.awt.Graphics2D;

/**
 * Implements the 2 of 5 barcode variant {@link de.obvara.barcode.Interleaved 2
 * of 5}.
 * 
 */
public class BarCodeInterleaved2Of5 extends BarCodeInterleaved2Of5Abstract {

	public BarCodeInterleaved2Of5() {
		super();
	}

	/**
	 * Initialize the barcode with the dimensions specified.
	 * 
	 * @param widthUnits
	 * @param heightUnits
	 */
	public BarCodeInterleaved2Of5(int widthUnits, int heightUnits) {
		super(widthUnits, heightUnits);
	}

	/**
	 * Paint the bars of the barcode image only.
	 * 
	 * @param g2d
	 * 
	 * @see BarCode#paintBars(Graphics2D)
	 */
	public void paintBars(Graphics2D g2d) {
		int i;
		String strChar = "";
		int intPos = 0;
		String strCheckTemp = "";
		int intAll = 0;
		String strCodeTemp = getCode();
		// Start
		paintChar(g2d, "bwbw", "nnnn", 0);
		//
		// it must be an even number (Interleaved 2 of 5)
		// if checksum wanted and length is even, prepend a zero
		// so that adding the checksum gives an even length
		//
		if ((getCode().length() % 2) == 0 && isCalculateChecksum()) {
			strCodeTemp = "0" + getCode();
		}
		// if checksum suppressed but length is odd
		// setze Null auf erste Stelle
		if ((getCode().length() % 2) == 1 && !isCalculateChecksum()) {
			strCodeTemp = "0" + getCode();
		}
		// The weighting runs from the right over the padded code, so the leading zero never
		// changes the check digit.
		strCodeTemp = appendCheckDigit(strCodeTemp);
		//
		// print code
		//
		for (i = 0; i < strCodeTemp.length(); i = i + 2) {
			strChar = "" + strCodeTemp.charAt(i);
			String strChar2 = "" + strCodeTemp.charAt(i + 1);
			int intPos1 = findChar(set25, strChar);
			int intPos2 = findChar(set25, strChar2);
			if (intPos1 < 0 || intPos2 < 0) {
				throw new IllegalArgumentException(
						"invalid character in code");
			}
			// The first digit of a pair sets the five bar widths and the second sets the five
			// space widths between them.
			for (int z = 0; z < 5; z++) {
				paintChar(g2d, "b", "" + set25[intPos1][1].charAt(z), 0);
				paintChar(g2d, "w", "" + set25[intPos2][1].charAt(z), 0);
			}
		}
		// Stop
		paintChar(g2d, "bwb", "wnn", 0);
		//
		// code with checksum
		//
		setCodeIntern(strCodeTemp);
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
		//
		// if checksum wanted and length is even, a zero is prepended
		// so that adding the checksum gives an even length
		//
		if ((intCodeLen % 2) == 0 && isCalculateChecksum()) {
			intCodeLen = intCodeLen + 1;
		}
		// if checksum suppressed and length is odd
		// => a zero is prepended
		if ((intCodeLen % 2) == 1 && !isCalculateChecksum()) {
			intCodeLen = intCodeLen + 1;
		}
		if (isCalculateChecksum()) {
			intCodeLen = intCodeLen + 1;
		}
		// intCodeLen is even at this point, so halving counts pairs exactly; 4 digits give 2
		// pairs of two digits each. Start (4 narrow) and stop (1 wide, 2 narrow) come on top.
		return intCodeLen / 2
				* 2 * (3 * getNarrowBarUnits() + 2 * getWideBarUnits()) + 6
				* getNarrowBarUnits() + getWideBarUnits();
	}
}
