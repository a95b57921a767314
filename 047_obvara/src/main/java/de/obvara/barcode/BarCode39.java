package de.obvara.barcode;

import java.awt.Graphics2D;

/**
 * Implements the barcode variant Code 39 (digits, upper case letters, space and -.$/+%). Each
 * character has nine elements, three of them wide, followed by a narrow gap; the code is framed
 * by '*'. The optional check character is the sum of the character values modulo 43.
 */
public class BarCode39 extends BarCode {
	//
	// set39: symbol,value; the row index is the character value
	//
	protected static final String[][] set39 = { { "0", "nnnwwnwnn" },
			{ "1", "wnnwnnnnw" }, { "2", "nnwwnnnnw" }, { "3", "wnwwnnnnn" },
			{ "4", "nnnwwnnnw" }, { "5", "wnnwwnnnn" }, { "6", "nnwwwnnnn" },
			{ "7", "nnnwnnwnw" }, { "8", "wnnwnnwnn" }, { "9", "nnwwnnwnn" },
			{ "A", "wnnnnwnnw" }, { "B", "nnwnnwnnw" }, { "C", "wnwnnwnnn" },
			{ "D", "nnnnwwnnw" }, { "E", "wnnnwwnnn" }, { "F", "nnwnwwnnn" },
			{ "G", "nnnnnwwnw" }, { "H", "wnnnnwwnn" }, { "I", "nnwnnwwnn" },
			{ "J", "nnnnwwwnn" }, { "K", "wnnnnnnww" }, { "L", "nnwnnnnww" },
			{ "M", "wnwnnnnwn" }, { "N", "nnnnwnnww" }, { "O", "wnnnwnnwn" },
			{ "P", "nnwnwnnwn" }, { "Q", "nnnnnnwww" }, { "R", "wnnnnnwwn" },
			{ "S", "nnwnnnwwn" }, { "T", "nnnnwnwwn" }, { "U", "wwnnnnnnw" },
			{ "V", "nwwnnnnnw" }, { "W", "wwwnnnnnn" }, { "X", "nwnnwnnnw" },
			{ "Y", "wwnnwnnnn" }, { "Z", "nwwnwnnnn" }, { "-", "nwnnnnwnw" },
			{ ".", "wwnnnnwnn" }, { " ", "nwwnnnwnn" }, { "$", "nwnwnwnnn" },
			{ "/", "nwnwnnnwn" }, { "+", "nwnnnwnwn" }, { "%", "nnnwnwnwn" },
			{ "*", "nwnnwnwnn" } };

	public BarCode39() {
		super();
	}

	public BarCode39(int widthUnits, int heightUnits) {
		super(widthUnits, heightUnits);
	}

	/**
	 * The characters to draw for the code; Code 39 draws the code as it is.
	 */
	protected String encode(String code) {
		// A subclass may map the code to other characters. The check and the bars then follow the
		// mapped data, while the printed text keeps the code.
		return code;
	}

	public void paintBars(Graphics2D g2d) {
		String data = encode(getCode());
		int sum = 0;
		for (int i = 0; i < data.length(); i++) {
			int pos = findChar(set39, "" + data.charAt(i));
			// '*' (row 43) frames the code, so it is not allowed inside it.
			if (pos < 0 || pos == 43) {
				throw new IllegalArgumentException("invalid character in code");
			}
			sum += pos;
		}
		// The text starts from the code rather than the encoded data, so the printed line shows
		// what was given plus the check character.
		String text = getCode();
		if (isCalculateChecksum()) {
			// "AB" gives 10 + 11 = 21, and 21 % 43 = 21, so the check character is "L".
			String check = set39[sum % 43][0];
			data = data + check;
			text = text + check;
		}
		data = "*" + data + "*";
		for (int i = 0; i < data.length(); i++) {
			// A gap goes between characters, but none before the first '*' or after the last.
			if (i > 0) {
				paintChar(g2d, "w", "n", 0);
			}
			int pos = findChar(set39, "" + data.charAt(i));
			paintChar(g2d, "bwbwbwbwb", set39[pos][1], 0);
		}
		setCodeIntern(text);
	}

	/**
	 * Each character takes 6 narrow and 3 wide units plus the narrow gap; the code adds the two
	 * '*' and, with checksum, one character.
	 */
	protected int calculateBarWidth() {
		// The count is taken from the encoded data, as paintBars draws that rather than the code.
		int count = encode(getCode()).length() + 2;
		if (isCalculateChecksum()) {
			count++;
		}
		return count * (7 * getNarrowBarUnits() + 3 * getWideBarUnits())
				- getNarrowBarUnits();
	}
}
