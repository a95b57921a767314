package de.obvara.barcode;

/**
 * Common base of the 2 of 5 barcodes: the five element patterns of the digits, two of them wide.
 */
public abstract class BarCodeInterleaved2Of5Abstract extends BarCode {
	//
	// set25: symbol,value
	//
	protected static final String[][] set25 = { { "0", "nnwwn" },
			{ "1", "wnnnw" }, { "2", "nwnnw" }, { "3", "wwnnn" },
			{ "4", "nnwnw" }, { "5", "wnwnn" }, { "6", "nwwnn" },
			{ "7", "nnnww" }, { "8", "wnnwn" }, { "9", "nwnwn" } };

	public BarCodeInterleaved2Of5Abstract() {
		super();
	}

	public BarCodeInterleaved2Of5Abstract(int widthUnits, int heightUnits) {
		super(widthUnits, heightUnits);
	}

	/**
	 * <code>code</code> followed by its check digit when the checksum is calculated: the digits,
	 * weighted 3 and 1 by turns from the right, are completed to a multiple of 10.
	 */
	protected String appendCheckDigit(String code) {
		int intAll = 0;
		int intPair = 0;
		boolean boFirst = true;
		for (int i = code.length() - 1; i >= 0; i--) {
			if (boFirst) {
				intAll = intAll + findChar(set25, "" + code.charAt(i));
			} else {
				intPair = intPair + findChar(set25, "" + code.charAt(i));
			}
			boFirst = !boFirst;
		}
		int intCheck = (intAll * 3 + intPair) % 10;
		if (intCheck != 0) {
			intCheck = 10 - intCheck;
		}
		return isCalculateChecksum() ? code + intCheck : code;
	}
}
