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

	/**
	 * In set25 the row index equals the digit, and each pattern has exactly two wide ('w')
	 * elements out of five.
	 */
	public BarCodeInterleaved2Of5Abstract() {
		super();
	}

	public BarCodeInterleaved2Of5Abstract(int widthUnits, int heightUnits) {
		super(widthUnits, heightUnits);
	}
}
