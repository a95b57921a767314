package de.obvara.barcode;

import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the barcode variant Code 93. Each character is 9 modules of three bars and three
 * spaces; the code is framed by the start/stop character and ends with a termination bar. The two
 * check characters C and K (weighted sums modulo 47) are added when checksum calculation is on.
 */
public class BarCode93 extends BarCode {
	//
	// set93: symbol,value; the row index is the character value. The four shift characters
	// of the extended set are written ($), (%), (/) and (+).
	//
	protected static final String[][] set93 = { { "0", "131112" },
			{ "1", "111213" }, { "2", "111312" }, { "3", "111411" },
			{ "4", "121113" }, { "5", "121212" }, { "6", "121311" },
			{ "7", "111114" }, { "8", "131211" }, { "9", "141111" },
			{ "A", "211113" }, { "B", "211212" }, { "C", "211311" },
			{ "D", "221112" }, { "E", "221211" }, { "F", "231111" },
			{ "G", "112113" }, { "H", "112212" }, { "I", "112311" },
			{ "J", "122112" }, { "K", "132111" }, { "L", "111123" },
			{ "M", "111222" }, { "N", "111321" }, { "O", "121122" },
			{ "P", "131121" }, { "Q", "212112" }, { "R", "212211" },
			{ "S", "211122" }, { "T", "211221" }, { "U", "221121" },
			{ "V", "222111" }, { "W", "112122" }, { "X", "112221" },
			{ "Y", "122121" }, { "Z", "123111" }, { "-", "121131" },
			{ ".", "311112" }, { " ", "311211" }, { "$", "321111" },
			{ "/", "112131" }, { "+", "113121" }, { "%", "211131" },
			{ "($)", "121221" }, { "(%)", "312111" }, { "(/)", "311121" },
			{ "(+)", "122211" } };

	protected static final String START_STOP = "111141";

	public BarCode93() {
		super();
	}

	public BarCode93(int widthUnits, int heightUnits) {
		super(widthUnits, heightUnits);
	}

	/**
	 * The characters (symbols of set93) to draw for the code; Code 93 draws the code as it is.
	 */
	protected List<String> encode(String code) {
		List<String> symbols = new ArrayList<String>();
		for (int i = 0; i < code.length(); i++) {
			symbols.add("" + code.charAt(i));
		}
		return symbols;
	}

	/**
	 * Weighted sum modulo 47 with weights 1, 2, ... up to max from the right, then from 1 again.
	 */
	protected int checkValue(List<Integer> values, int max) {
		int sum = 0;
		int weight = 1;
		// Weights run from the rightmost value. For the values [1, 2], the sum is 2*1 + 1*2 = 4,
		// and 4 % 47 is 4.
		for (int i = values.size() - 1; i >= 0; i--) {
			sum += weight * values.get(i).intValue();
			weight = weight == max ? 1 : weight + 1;
		}
		return sum % 47;
	}

	public void paintBars(Graphics2D g2d) {
		List<Integer> values = new ArrayList<Integer>();
		for (String symbol : encode(getCode())) {
			// The row index in set93 is the character value, so any symbol not in the table
			// throws, lowercase letters included.
			int pos = findChar(set93, symbol);
			if (pos < 0) {
				throw new IllegalArgumentException("invalid character in code");
			}
			values.add(Integer.valueOf(pos));
		}
		if (isCalculateChecksum()) {
			// The order matters. C is computed over the data only, and K is computed after C is
			// appended, so C is part of K's sum with weight 1.
			values.add(Integer.valueOf(checkValue(values, 20)));
			values.add(Integer.valueOf(checkValue(values, 15)));
		}
		// The start and stop characters share one pattern.
		paintChar(g2d, "bwbwbw", START_STOP, 0);
		for (Integer value : values) {
			paintChar(g2d, "bwbwbw", set93[value.intValue()][1], 0);
		}
		paintChar(g2d, "bwbwbw", START_STOP, 0);
		// termination bar
		paintChar(g2d, "b", "1", 0);
	}

	/**
	 * 9 modules per character, start and stop, the termination bar, and with checksum the two
	 * check characters.
	 */
	protected int calculateBarWidth() {
		// The 2 counts the start and stop characters.
		int count = encode(getCode()).size() + 2;
		if (isCalculateChecksum()) {
			count += 2;
		}
		// The +1 is the one-module termination bar. For example, "AB" without a checksum is (4 * 9
		// + 1) = 37 narrow units.
		return (count * 9 + 1) * getNarrowBarUnits();
	}
}
