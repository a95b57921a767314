package de.obvara.barcode;

import java.awt.Graphics2D;

/**
 * Implements the barcode variant Codabar (digits and -$:/.+). Each character is four bars and
 * three spaces followed by a narrow gap. A code that does not start with one of the start/stop
 * characters A to D is framed by A and B. With checksum calculation a check character is added
 * before the stop character that brings the sum of all values to a multiple of 16.
 */
public class BarCodeCODABAR extends BarCode {
	//
	// setCODABAR: symbol,value; the row index is the character value
	//
	protected static final String[][] setCODABAR = { { "0", "nnnnnww" },
			{ "1", "nnnnwwn" }, { "2", "nnnwnnw" }, { "3", "wwnnnnn" },
			{ "4", "nnwnnwn" }, { "5", "wnnnnwn" }, { "6", "nwnnnnw" },
			{ "7", "nwnnwnn" }, { "8", "nwwnnnn" }, { "9", "wnnwnnn" },
			{ "-", "nnnwwnn" }, { "$", "nnwwnnn" }, { ":", "wnnnwnw" },
			{ "/", "wnwnnnw" }, { ".", "wnwnwnn" }, { "+", "nnwnwnw" },
			{ "A", "nnwwnwn" }, { "B", "nwnwnnw" }, { "C", "nnnwnww" },
			{ "D", "nnnwwwn" } };

	public BarCodeCODABAR() {
		super();
	}

	public BarCodeCODABAR(int widthUnits, int heightUnits) {
		super(widthUnits, heightUnits);
	}

	private static boolean isStartStop(char c) {
		return c >= 'A' && c <= 'D';
	}

	/**
	 * The code with start and stop character.
	 */
	protected String frame(String code) {
		// Both ends must be A to D and the code must be at least 2 long; otherwise the whole code
		// is framed, so "A123" becomes "AA123B".
		if (code.length() >= 2 && isStartStop(code.charAt(0))
				&& isStartStop(code.charAt(code.length() - 1))) {
			return code;
		}
		return "A" + code + "B";
	}

	public void paintBars(Graphics2D g2d) {
		// Uppercasing lets a lowercase a to d act as a start/stop character.
		String data = frame(getCode().toUpperCase());
		int sum = 0;
		for (int i = 0; i < data.length(); i++) {
			int pos = findChar(setCODABAR, "" + data.charAt(i));
			// The values 16 to 19 (A to D) are allowed only at the two ends.
			boolean inner = i > 0 && i < data.length() - 1;
			if (pos < 0 || (inner && pos >= 16)) {
				throw new IllegalArgumentException("invalid character in code");
			}
			sum += pos;
		}
		if (isCalculateChecksum()) {
			// For example, a sum of 37 gives 37 % 16 = 5 and check 11 ('$'). The outer % 16 turns
			// a sum that is already a multiple of 16 into 0 rather than 16.
			int check = (16 - sum % 16) % 16;
			data = data.substring(0, data.length() - 1) + setCODABAR[check][0]
					+ data.charAt(data.length() - 1);
		}
		for (int i = 0; i < data.length(); i++) {
			if (i > 0) {
				// The narrow gap goes between characters, never before the first.
				paintChar(g2d, "w", "n", 0);
			}
			int pos = findChar(setCODABAR, "" + data.charAt(i));
			paintChar(g2d, "bwbwbwb", setCODABAR[pos][1], 0);
		}
		// The stored code includes the frame and the check character.
		setCodeIntern(data);
	}

	protected int calculateBarWidth() {
		String data = frame(getCode().toUpperCase());
		int sum = 0;
		int width = 0;
		for (int i = 0; i < data.length(); i++) {
			int pos = findChar(setCODABAR, "" + data.charAt(i));
			if (pos >= 0) {
				sum += pos;
			}
			width += charUnits(pos);
		}
		if (isCalculateChecksum()) {
			width += charUnits((16 - sum % 16) % 16);
		}
		// charUnits counts one gap per character, but the last character has none.
		return width - getNarrowBarUnits();
	}

	private int charUnits(int pos) {
		// Unknown characters are measured like '0', so computing the width never throws; paintBars
		// rejects them.
		String pattern = setCODABAR[pos < 0 ? 0 : pos][1];
		int units = getNarrowBarUnits();
		for (int j = 0; j < pattern.length(); j++) {
			units += pattern.charAt(j) == 'w' ? getWideBarUnits() : getNarrowBarUnits();
		}
		return units;
	}
}
