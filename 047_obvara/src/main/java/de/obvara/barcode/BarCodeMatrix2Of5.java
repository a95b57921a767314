package de.obvara.barcode;

import java.awt.Graphics2D;

/**
 * Implements the 2 of 5 barcode variant {@link de.obvara.barcode Matrix
 * 2 of 5}.
 * 
 */
public class BarCodeMatrix2Of5 extends BarCodeInterleaved2Of5Abstract {

	public BarCodeMatrix2Of5() {
		super();
	}

	/**
	 * Initialize the barcode with the dimensions specified.
	 * 
	 * @param widthUnits
	 * @param heightUnits
	 */
	public BarCodeMatrix2Of5(int widthUnits, int heightUnits) {
		super(widthUnits, heightUnits);
	}

	public void paintBars(Graphics2D g2d) {
		int i;
		String strChar = "";
		int intPos = 0;
		int intCheck;
		String strCheckTemp = "";
		int intAll = 0;
		int intPair = 0;
		boolean boFirst = true;
		String strCodeTemp = getCode();
		// Start
		paintChar(g2d, "bwbwbw", "wnnnnn", 0);
		strCodeTemp = appendCheckDigit(strCodeTemp);
		//
		// print code
		//
		for (i = 0; i < strCodeTemp.length(); i++) {
			strChar = "" + strCodeTemp.charAt(i);
			intPos = findChar(set25, strChar);
			paintChar(g2d, "bwbwbw", set25[intPos][1] + "n", 0);
		}
		// Stop
		paintChar(g2d, "bwbwbw", "wnnnnn", 0);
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
		if (isCalculateChecksum()) {
			intCodeLen = intCodeLen + 1;
		}
		// Each digit counts as 4 narrow (with the narrow gap behind it) plus 2 wide units; start
		// and stop count 1 wide and 5 narrow units each.
		return intCodeLen
				* (4 * getNarrowBarUnits() + 2 * getWideBarUnits())
				+ 2 * getWideBarUnits() + 10 * getNarrowBarUnits();
	}
}
