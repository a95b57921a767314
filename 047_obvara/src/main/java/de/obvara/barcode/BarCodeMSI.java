package de.obvara.barcode;

import java.awt.Graphics2D;

/**
 * Implements the barcode variant {@link de.obvara.barcode
 * MSI}.
 * 
 */
public class BarCodeMSI extends BarCode {
	//
	// setMSI:
	// symbol,value
	//
	protected static final String[][] setMSI = { { "0", "nwnwnwnw" },
			{ "1", "nwnwnwwn" }, { "2", "nwnwwnnw" }, { "3", "nwnwwnwn" },
			{ "4", "nwwnnwnw" }, { "5", "nwwnnwwn" }, { "6", "nwwnwnnw" },
			{ "7", "nwwnwnwn" }, { "8", "wnnwnwnw" }, { "9", "wnnwnwwn" } };

	public BarCodeMSI() {
		super();
	}

	/**
	 * Initialize the barcode with the dimensions specified.
	 * 
	 * @param widthUnits
	 * @param heightUnits
	 */
	public BarCodeMSI(int widthUnits, int heightUnits) {
		super(widthUnits, heightUnits);
	}

	public void paintBars(Graphics2D g2d) {
		int i;
		String strChar = "";
		int intPos = 0;
		// Start
		paintChar(g2d, "bw", "wn", 0);
		int intCheckSum = 0;
		String strTemp = "";
		boolean boFirst = true;
		//
		// odd charachter/letters
		//
		for (i = getCode().length() - 1; i >= 0; i--) {
			if (!boFirst) {
				intCheckSum = intCheckSum
						+ findChar(setMSI, "" + getCode().charAt(i));
			}
			if (boFirst) {
				strTemp = findChar(setMSI, "" + getCode().charAt(i)) + strTemp;
			}
			boFirst = !boFirst;
		}
		//
		// double values
		//
		String strCheck2 = "" + new Long(strTemp) * 2;
		for (i = strCheck2.length() - 1; i >= 0; i--) {
			intCheckSum = intCheckSum
					+ findChar(setMSI, "" + strCheck2.charAt(i));
		}
		//
		// calculate Modulo 10
		//
		intCheckSum = intCheckSum % 10;
		if (intCheckSum != 0) {
			intCheckSum = 10 - intCheckSum;
		}
		//
		// draw code
		//
		for (i = 0; i < getCode().length(); i++) {
			strChar = "" + getCode().charAt(i);
			intPos = findChar(setMSI, strChar);
			paintChar(g2d, "bwbwbwbw", setMSI[intPos][1], 0);
		}
		//
		// draw checksum
		//
		if (isCalculateChecksum()) {
			// The check digit indexes setMSI directly because the table row order matches the
			// digit values 0-9.
			paintChar(g2d, "bwbwbwbw", setMSI[intCheckSum][1], 0);
			setCodeIntern(getCode() + setMSI[intCheckSum][0]);
		}
		//
		// Stop Guard
		//
		paintChar(g2d, "bwb", "nwn", 0);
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
		return intCodeLen
				* (4 * getNarrowBarUnits() + 4 * getWideBarUnits())
				+ (1 * getNarrowBarUnits() + getWideBarUnits())
				+ (2 * getNarrowBarUnits() + getWideBarUnits());
	}
}
