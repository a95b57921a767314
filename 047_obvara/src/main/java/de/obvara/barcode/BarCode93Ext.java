package de.obvara.barcode;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements Code 93 extended (full ASCII): every character outside the Code 93 set is written
 * as one of the shift characters ($), (%), (/) or (+) followed by a Code 93 character, with the
 * same pairs as Code 39 extended.
 */
public class BarCode93Ext extends BarCode93 {

	public BarCode93Ext() {
		super();
	}

	public BarCode93Ext(int widthUnits, int heightUnits) {
		super(widthUnits, heightUnits);
	}

	@Override
	protected List<String> encode(String code) {
		List<String> symbols = new ArrayList<String>();
		for (int i = 0; i < code.length(); i++) {
			String pair = BarCode39Ext.asciiPair(code.charAt(i), '$', '%', '/',
					'+');
			// A one-character pair is already a Code 93 symbol. A two-character pair is split into
			// a shift symbol named as in set93, such as "(%)", and its letter, so both become
			// separate check-sum values.
			if (pair.length() == 1) {
				symbols.add(pair);
			} else {
				symbols.add("(" + pair.charAt(0) + ")");
				symbols.add("" + pair.charAt(1));
			}
		}
		return symbols;
	}
}
