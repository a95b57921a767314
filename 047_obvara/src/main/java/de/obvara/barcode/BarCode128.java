package de.obvara.barcode;

import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the barcode variant Code 128 (full ASCII). Runs of four or more digits are written
 * in code set C (two digits per character), control characters in code set A and the rest in
 * code set B. The check character (start value plus each value times its position, modulo 103)
 * is part of the symbology and always drawn.
 */
public class BarCode128 extends BarCode {

	/**
	 * Module widths (bar, space, ...) of the values 0 to 105.
	 */
	protected static final String[] set128 = {
			"212222", "222122", "222221", "121223", "121322",
			"131222", "122213", "122312", "132212", "221213",
			"221312", "231212", "112232", "122132", "122231",
			"113222", "123122", "123221", "223211", "221132",
			"221231", "213212", "223112", "312131", "311222",
			"321122", "321221", "312212", "322112", "322211",
			"212123", "212321", "232121", "111323", "131123",
			"131321", "112313", "132113", "132311", "211313",
			"231113", "231311", "112133", "112331", "132131",
			"113123", "113321", "133121", "313121", "211331",
			"231131", "213113", "213311", "213131", "311123",
			"311321", "331121", "312113", "312311", "332111",
			"314111", "221411", "431111", "111224", "111422",
			"121124", "121421", "141122", "141221", "112214",
			"112412", "122114", "122411", "142112", "142211",
			"241211", "221114", "413111", "241112", "134111",
			"111242", "121142", "121241", "114212", "124112",
			"124211", "411212", "421112", "421211", "212141",
			"214121", "412121", "111143", "111341", "131141",
			"114113", "114311", "411113", "411311", "113141",
			"114131", "311141", "411131", "211412", "211214",
			"211232" };

	protected static final String STOP = "2331112";

	protected static final int START_A = 103;

	protected static final int START_B = 104;

	protected static final int START_C = 105;

	protected static final int CODE_A = 101;

	protected static final int CODE_B = 100;

	protected static final int CODE_C = 99;

	public BarCode128() {
		super();
	}

	public BarCode128(int widthUnits, int heightUnits) {
		super(widthUnits, heightUnits);
	}

	private static int digitRun(String code, int from) {
		int i = from;
		while (i < code.length() && code.charAt(i) >= '0' && code.charAt(i) <= '9') {
			i++;
		}
		return i - from;
	}

	/**
	 * The values for the code, beginning with the start character, without check character.
	 */
	protected List<Integer> encode(String code) {
		List<Integer> values = new ArrayList<Integer>();
		// set holds the START_ value of the current code set, or -1 before the first character.
		// The first choice of a set emits a start character; later changes emit the CODE_ switch.
		int set = -1;
		int i = 0;
		while (i < code.length()) {
			int run = digitRun(code, i);
			// Set C is used for runs of 4 or more digits, or for a code made only of digits (at
			// least 2).
			if (run >= 4 || (run >= 2 && run == code.length())) {
				if (set != START_C) {
					values.add(Integer.valueOf(set == -1 ? START_C : CODE_C));
					set = START_C;
				}
				// An odd run leaves its last digit for set B: "12345" gives 105, 12, 34, 100
				// (CODE_B), 21.
				for (int end = i + run - run % 2; i < end; i += 2) {
					values.add(Integer.valueOf(Integer.parseInt(code.substring(i,
							i + 2))));
				}
				continue;
			}
			char c = code.charAt(i);
			if (c > 127) {
				throw new IllegalArgumentException("invalid character in code");
			}
			// Control characters go to set A as c + 64; characters 32 to 127 go to set B as c -
			// 32.
			int wanted = c < 32 ? START_A : START_B;
			if (set != wanted) {
				values.add(Integer.valueOf(set == -1 ? wanted
						: (wanted == START_A ? CODE_A : CODE_B)));
				set = wanted;
			}
			values.add(Integer.valueOf(c < 32 ? c + 64 : c - 32));
			i++;
		}
		return values;
	}

	public void paintBars(Graphics2D g2d) {
		List<Integer> values = encode(getCode());
		if (values.isEmpty()) {
			throw new IllegalArgumentException("empty code");
		}
		// The start value counts with weight 1 and each later value with its position. For
		// "12345": 105 + 12 + 2*34 + 3*100 + 4*21 = 569, and 569 % 103 = 54.
		int sum = values.get(0).intValue();
		for (int i = 1; i < values.size(); i++) {
			sum += i * values.get(i).intValue();
		}
		values.add(Integer.valueOf(sum % 103));
		for (Integer value : values) {
			// The entries of set128 are module counts, so only narrowBarUnits sizes Code 128;
			// wideBarUnits plays no part.
			paintChar(g2d, "bwbwbw", set128[value.intValue()], 0);
		}
		paintChar(g2d, "bwbwbwb", STOP, 0);
	}

	/**
	 * 11 modules per character including start and check character, 13 for the stop.
	 */
	protected int calculateBarWidth() {
		// The +1 is the check character: "12345" has 5 values, giving 6 * 11 + 13 = 79 modules.
		return ((encode(getCode()).size() + 1) * 11 + 13) * getNarrowBarUnits();
	}
}
