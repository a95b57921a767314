package de.obvara.barcode;

import java.awt.Graphics2D;

/**
 * Implements the barcode variant Code 11 (digits and '-'). Each character is three bars and two
 * spaces followed by a narrow gap, framed by the start/stop character. With checksum calculation
 * the check character C (weights 1 to 10 from the right, modulo 11) is added, and for codes of 10
 * or more characters also K (weights 1 to 9, modulo 11, including C).
 */
public class BarCode11 extends BarCode {
	//
	// set11: symbol,value; the row index is the character value
	//
	protected static final String[][] set11 = { { "0", "nnnnw" },
			{ "1", "wnnnw" }, { "2", "nwnnw" }, { "3", "wwnnn" },
			{ "4", "nnwnw" }, { "5", "wnwnn" }, { "6", "nwwnn" },
			{ "7", "nnnww" }, { "8", "wnnwn" }, { "9", "wnnnn" },
			{ "-", "nnwnn" } };

	protected static final String START_STOP = "nnwwn";

	public BarCode11() {
		super();
	}

	public BarCode11(int widthUnits, int heightUnits) {
		super(widthUnits, heightUnits);
	}

	/**
	 * Weights run 1, 2, ... maxWeight from the rightmost character and then restart at 1. "123"
	 * with maxWeight 10 gives 3*1 + 2*2 + 1*3 = 10, so C is "-" (value 10).
	 */
	private int check(String data, int maxWeight) {
		int sum = 0;
		int weight = 1;
		for (int i = data.length() - 1; i >= 0; i--) {
			sum += weight * findChar(set11, "" + data.charAt(i));
			weight = weight == maxWeight ? 1 : weight + 1;
		}
		return sum % 11;
	}

	public void paintBars(Graphics2D g2d) {
		String data = getCode();
		// Validation comes first, because check would otherwise add -1 values into the sum.
		for (int i = 0; i < data.length(); i++) {
			if (findChar(set11, "" + data.charAt(i)) < 0) {
				throw new IllegalArgumentException("invalid character in code");
			}
		}
		if (isCalculateChecksum()) {
			// The length is taken before C is added, so a 9-character code still gets only C.
			boolean twoChecks = data.length() >= 10;
			data = data + set11[check(data, 10)][0];
			if (twoChecks) {
				data = data + set11[check(data, 9)][0];
			}
		}
		paintChar(g2d, "bwbwb", START_STOP, 0);
		for (int i = 0; i < data.length(); i++) {
			// Each character is preceded by a narrow gap, and so is the stop character.
			paintChar(g2d, "w", "n", 0);
			int pos = findChar(set11, "" + data.charAt(i));
			paintChar(g2d, "bwbwb", set11[pos][1], 0);
		}
		paintChar(g2d, "w", "n", 0);
		paintChar(g2d, "bwbwb", START_STOP, 0);
		setCodeIntern(data);
	}

	/**
	 * Start, stop and each check character count as characters. count - 1 narrow gaps lie between
	 * them, hence one narrow unit less.
	 */
	protected int calculateBarWidth() {
		int count = getCode().length() + 2;
		if (isCalculateChecksum()) {
			count += getCode().length() >= 10 ? 2 : 1;
		}
		return count * (4 * getNarrowBarUnits() + 2 * getWideBarUnits())
				- getNarrowBarUnits();
	}
}
