package de.obvara.barcode;

import java.awt.Graphics2D;

/**
 * Implements the { @link de.obvara.barcode Industrial 2 of 5} barcode
 * variant.
 * 
 */
public class BarCodeIndustrial2Of5 extends BarCodeInterleaved2Of5Abstract {

	public BarCodeIndustrial2Of5() {
		super();
	}

	/**
	 * Initialize the barcode with the dimensions specified.
	 * 
	 * @param widthUnits
	 * @param heightUnits
	 */
	public BarCodeIndustrial2Of5(int widthUnits, int heightUnits) {
		super(widthUnits, heightUnits);
	}

	public void paintBars(Graphics2D g2d) {
		int i;
		String strChar = "";
		int intPos = 0;
		String strCheckTemp = "";
		String strCodeTemp = getCode();

		// Start
		paintChar(g2d, "bwbwbw", "wwwwnw", 0);
		strCodeTemp = appendCheckDigit(strCodeTemp);
		//
		// print code
		//
		for (i = 0; i < strCodeTemp.length(); i++) {
			strChar = "" + strCodeTemp.charAt(i);
			intPos = findChar(set25, strChar);
			
			// Each digit's pattern character becomes a bar followed by a wide space.
			for (int j = 0; j < set25[intPos][1].length(); j++) {
				paintChar(g2d, "b", "" + set25[intPos][1].charAt(j), 0);
				paintChar(g2d, "w", "w", 0);
			}
		}
		// Stop
		paintChar(g2d, "bwbwb", "wwnww", 0);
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
			// length + checksum
			intCodeLen = intCodeLen + 1;
		}
		// Each digit counts as 3 narrow plus 2 wide units; the 7 narrow units account for start
		// and stop.
		return intCodeLen
				* (3 * getNarrowBarUnits() + 2 * getWideBarUnits()) + 7
				* getNarrowBarUnits();
	}
}
