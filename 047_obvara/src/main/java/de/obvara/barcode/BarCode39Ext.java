package de.obvara.barcode;

/**
 * Implements Code 39 extended (full ASCII): every character outside the Code 39 set is written
 * as a pair of a shift character ($, %, / or +) and a Code 39 character.
 */
public class BarCode39Ext extends BarCode39 {

	public BarCode39Ext() {
		super();
	}

	public BarCode39Ext(int widthUnits, int heightUnits) {
		super(widthUnits, heightUnits);
	}

	/**
	 * The Code 39 pair for an ASCII character, e.g. 'a' gives "+A" and '!' gives "/A".
	 */
	static String asciiPair(char c, char shiftDollar, char shiftPercent,
			char shiftSlash, char shiftPlus) {
		// Code 39 extended covers only 7-bit ASCII, so any character above 127 is rejected rather
		// than mapped.
		if (c > 127) {
			throw new IllegalArgumentException("invalid character in code");
		}
		// NUL must be handled before the control-character rule, which would give 'A' + 0 - 1,
		// that is '@', and '@' is not in the Code 39 set.
		if (c == 0) {
			return "" + shiftPercent + 'U';
		}
		if (c <= 26) {
			return "" + shiftDollar + (char) ('A' + c - 1);
		}
		if (c <= 31) {
			return "" + shiftPercent + (char) ('A' + c - 27);
		}
		// Only these characters pass through unshifted. '$', '/', '+' and '%' are written as
		// pairs, so '$' gives "/D" and '+' gives "/K".
		if (c == ' ' || c == '-' || c == '.' || (c >= '0' && c <= '9')
				|| (c >= 'A' && c <= 'Z')) {
			return "" + c;
		}
		if (c <= ',' || c == '/') {
			// '!' to ',' and '/' are /A to /L and /O
			return "" + shiftSlash + (char) ('A' + c - '!');
		}
		if (c == ':') {
			return "" + shiftSlash + 'Z';
		}
		if (c <= '?') {
			// ';' to '?' are %F to %J
			return "" + shiftPercent + (char) ('F' + c - ';');
		}
		if (c == '@') {
			return "" + shiftPercent + 'V';
		}
		if (c <= '_') {
			// '[' to '_' are %K to %O
			return "" + shiftPercent + (char) ('K' + c - '[');
		}
		if (c == '`') {
			return "" + shiftPercent + 'W';
		}
		if (c <= 'z') {
			return "" + shiftPlus + (char) ('A' + c - 'a');
		}
		// '{' to DEL are %P to %T
		return "" + shiftPercent + (char) ('P' + c - '{');
	}

	@Override
	protected String encode(String code) {
		StringBuilder sb = new StringBuilder();
		// Each input character adds one or two characters, in input order; an empty code gives an
		// empty string.
		for (int i = 0; i < code.length(); i++) {
			sb.append(asciiPair(code.charAt(i), '$', '%', '/', '+'));
		}
		return sb.toString();
	}
}
