package de.obvara.pdf.content;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import de.obvara.pdf.cos.COSArray;
import de.obvara.pdf.cos.COSBoolean;
import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.cos.COSFixed;
import de.obvara.pdf.cos.COSInteger;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSNull;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.cos.COSString;
import de.obvara.pdf.parser.COSObjectParser;

/**
 * Reads the content stream syntax into {@link CSOperation}s. Inline images become one "BI"
 * operation with the image dictionary and the raw image data (as a string) as operands.
 */
public class CSContentParser {

	/**
	 * Sentinels are compared by identity. They are not COSObjects, so they never end up as
	 * operands, array items or dictionary entries.
	 */
	private static final Object ARRAY_END = new Object();

	private static final Object DICT_END = new Object();

	private final byte[] data;

	private int pos;

	/**
	 * The reader of the object syntax (names, strings) over the same data.
	 */
	private final COSObjectParser objects;

	public CSContentParser(byte[] data) {
		this.data = data;
		this.objects = new COSObjectParser(data);
	}

	/**
	 * Read all operations into <code>content</code>. Reading stops quietly at the first
	 * syntax error.
	 */
	public void parse(CSContent content) {
		List<COSObject> operands = new ArrayList<COSObject>();
		try {
			// Operands pile up until an operator takes all of them. Operands left after the last
			// operator are dropped.
			while (true) {
				Object token = next();
				if (token == null) {
					break;
				}
				if (token instanceof CSOperator) {
					CSOperator operator = (CSOperator) token;
					// Operands before BI are discarded, and readInlineImage reads on up to and
					// past EI.
					if (operator.equals(CSOperators.CSO_BI)) {
						content.addOperation(readInlineImage());
					} else {
						content.addOperation(new CSOperation(operator,
								operands.toArray(new COSObject[operands.size()])));
					}
					operands.clear();
				} else if (token instanceof COSObject) {
					operands.add((COSObject) token);
				}
				// stray closing brackets are dropped
			}
		} catch (RuntimeException e) {
			// syntax error, keep what was read so far
		}
	}

	protected int peek() {
		// The mask gives 0..255, so -1 can only mean end of data.
		return pos < data.length ? data[pos] & 0xff : -1;
	}

	protected int read() {
		return pos < data.length ? data[pos++] & 0xff : -1;
	}

	protected void skipWhitespace() {
		while (pos < data.length) {
			int c = data[pos] & 0xff;
			if (COSObjectParser.isWhitespace(c)) {
				pos++;
			} else if (c == '%') {
				// A comment runs up to CR or LF. The line break itself is skipped as whitespace on
				// the next round.
				while (pos < data.length && data[pos] != 10 && data[pos] != 13) {
					pos++;
				}
			} else {
				break;
			}
		}
	}

	/**
	 * @return the next COS object, operator, one of the end markers, or <code>null</code> at
	 *         the end
	 */
	protected Object next() {
		skipWhitespace();
		int c = peek();
		if (c == -1) {
			return null;
		}
		switch (c) {
		case '/':
			return readWith(COSObjectParser::readName);
		case '(':
			return readWith(COSObjectParser::readLiteralString);
		case '<':
			if (pos + 1 < data.length && data[pos + 1] == '<') {
				pos += 2;
				return readDictionary();
			}
			pos++;
			return readHexString();
		// A lone '>' also counts as a dictionary end. Outside a dictionary it is dropped like a
		// stray ']'.
		case '>':
			pos++;
			if (peek() == '>') {
				pos++;
			}
			return DICT_END;
		case '[':
			pos++;
			return readArray();
		case ']':
			pos++;
			return ARRAY_END;
		case '{':
		case '}':
			pos++;
			return next();
		case ')':
			pos++;
			return next();
		default:
			break;
		}
		if ((c >= '0' && c <= '9') || c == '+' || c == '-' || c == '.') {
			return readNumber();
		}
		int start = pos;
		while (pos < data.length && !COSObjectParser.isWhitespace(data[pos] & 0xff)
				&& !COSObjectParser.isDelimiter(data[pos] & 0xff)) {
			pos++;
		}
		// This is a delimiter none of the cases above handles. Stepping over one byte keeps
		// reading moving forward.
		if (pos == start) {
			pos++;
			return next();
		}
		String word = new String(data, start, pos - start, StandardCharsets.ISO_8859_1);
		if ("true".equals(word)) {
			return COSBoolean.create(true);
		}
		if ("false".equals(word)) {
			return COSBoolean.create(false);
		}
		if ("null".equals(word)) {
			return COSNull.create();
		}
		// Every other word is an operator, ID and unknown ones included.
		return CSOperator.create(word);
	}

	protected COSObject readArray() {
		COSArray array = COSArray.create();
		while (true) {
			Object token = next();
			// End of data closes an open array. Operators and dictionary ends inside it are
			// dropped.
			if (token == null || token == ARRAY_END) {
				return array;
			}
			if (token instanceof COSObject) {
				array.add((COSObject) token);
			}
		}
	}

	protected COSObject readDictionary() {
		COSDictionary dict = COSDictionary.create();
		while (true) {
			Object key = next();
			if (key == null || key == DICT_END) {
				return dict;
			}
			// Anything but a name in key position is skipped, and the next token is tried as the
			// key.
			if (!(key instanceof COSName)) {
				continue;
			}
			Object value = next();
			if (value == null || value == DICT_END) {
				return dict;
			}
			if (value instanceof COSObject) {
				dict.put((COSName) key, (COSObject) value);
			}
		}
	}

	protected COSObject readHexString() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int high = -1;
		while (true) {
			int c = read();
			if (c == -1 || c == '>') {
				break;
			}
			int digit = Character.digit(c, 16);
			// Whitespace and other non-hex bytes are skipped.
			if (digit < 0) {
				continue;
			}
			if (high < 0) {
				high = digit;
			} else {
				out.write(high * 16 + digit);
				high = -1;
			}
		}
		// An odd digit count pads the last nibble with zero: "<ABC>" gives the bytes AB C0.
		if (high >= 0) {
			out.write(high * 16);
		}
		return COSString.createHex(out.toByteArray());
	}

	protected CSOperation readInlineImage() {
		COSDictionary dict = COSDictionary.create();
		while (true) {
			Object token = next();
			if (token == null) {
				break;
			}
			// The first operator ends the dictionary, whatever its name.
			if (token instanceof CSOperator) {
				// ID
				break;
			}
			if (token instanceof COSName) {
				Object value = next();
				if (value instanceof COSObject) {
					dict.put((COSName) token, (COSObject) value);
				} else if (value instanceof CSOperator) {
					break;
				}
			}
		}
		// a single white space follows ID
		if (pos < data.length && COSObjectParser.isWhitespace(data[pos] & 0xff)) {
			pos++;
		}
		int start = pos;
		int end = data.length;
		// The data ends at the first "EI" that has whitespace or the data start before it, and
		// whitespace, a delimiter or the end after it.
		for (int i = start; i + 1 < data.length; i++) {
			if (data[i] == 'E' && data[i + 1] == 'I' && (i == start || COSObjectParser.isWhitespace(data[i - 1] & 0xff))
					&& (i + 2 >= data.length || COSObjectParser.isWhitespace(data[i + 2] & 0xff)
							|| COSObjectParser.isDelimiter(data[i + 2] & 0xff))) {
				end = i;
				pos = i + 2;
				break;
			}
		}
		// If no EI is found, the rest of the stream is image data and nothing is read after it.
		if (end == data.length) {
			pos = data.length;
		}
		int dataEnd = end;
		// The whitespace in front of EI belongs to the syntax, not to the image.
		if (dataEnd > start && COSObjectParser.isWhitespace(data[dataEnd - 1] & 0xff)) {
			dataEnd--;
		}
		byte[] imageData = new byte[Math.max(0, dataEnd - start)];
		System.arraycopy(data, start, imageData, 0, imageData.length);
		CSOperation operation = new CSOperation(CSOperators.CSO_BI);
		operation.addOperand(dict);
		operation.addOperand(COSString.create(imageData));
		return operation;
	}

	/**
	 * A name or literal string read at the current position by the object syntax reader.
	 */
	protected COSObject readWith(java.util.function.Function<COSObjectParser, COSObject> reader) {
		// Both readers share the data. The position is handed over and taken back so they stay in
		// step.
		objects.setPosition(pos);
		COSObject result = reader.apply(objects);
		pos = objects.getPosition();
		return result;
	}

	protected COSObject readNumber() {
		int start = pos;
		pos++;
		while (pos < data.length && (data[pos] == '-' || data[pos] == '+') && (pos - start) < 8) {
			// repeated signs ("--4") occur in broken streams
			pos++;
		}
		// Exponents are not read: "1e5" gives 1 followed by the operator "e5".
		while (pos < data.length) {
			int c = data[pos] & 0xff;
			if ((c >= '0' && c <= '9') || c == '.') {
				pos++;
			} else {
				break;
			}
		}
		String text = new String(data, start, pos - start, StandardCharsets.ISO_8859_1);
		// "--1" and similar oddities: keep the last sign
		int signs = 0;
		// All but the last of a run of signs are stripped: "--4" and "+-4" both become "-4".
		while (signs < text.length() - 1 && (text.charAt(signs) == '-' || text.charAt(signs) == '+')
				&& (text.charAt(signs + 1) == '-' || text.charAt(signs + 1) == '+')) {
			signs++;
		}
		text = text.substring(signs);
		try {
			if (text.indexOf('.') < 0) {
				// Integers outside the int range become reals, e.g. 3000000000 gives 3.0E9. Beyond
				// the long range the text fails to parse and gives 0.
				long value = Long.parseLong(text);
				if (value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE) {
					return COSInteger.create((int) value);
				}
				return COSFixed.create((float) value);
			}
			// A dot with no digits reads as 0.
			if (text.equals(".") || text.equals("-.") || text.equals("+.") || text.equals("-")
					|| text.equals("+")) {
				return COSInteger.create(0);
			}
			return COSFixed.create(Float.parseFloat(text));
		} catch (NumberFormatException e) {
			// Malformed text such as "1.2.3" reads as 0 rather than ending the parse.
			return COSInteger.create(0);
		}
	}
}
