package de.obvara.pdf.content;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;

import de.obvara.pdf.cos.COSArray;
import de.obvara.pdf.cos.COSBoolean;
import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.cos.COSInteger;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSNumber;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.cos.COSString;
import de.obvara.pdf.parser.COSObjectParser;

/**
 * Writes {@link CSOperation}s in content stream syntax, one operation per line.
 */
public class CSContentWriter {

	/**
	 * @return <code>value</code> as a PDF real number (no exponent, at most 5 decimals)
	 */
	public static String formatNumber(double value) {
		// NaN and infinity have no PDF syntax and are written as 0.
		if (Double.isNaN(value) || Double.isInfinite(value)) {
			return "0";
		}
		// Whole values are written without a decimal point, so 3.0 gives "3". From 1e15 on they go
		// through BigDecimal, so no exponent appears.
		if (value == Math.rint(value) && Math.abs(value) < 1e15) {
			return Long.toString((long) value);
		}
		// BigDecimal sees the exact binary value, so a float 0.1 (0.100000001490...) rounds at
		// five places and prints "0.1".
		BigDecimal decimal = new BigDecimal(value).setScale(5, java.math.RoundingMode.HALF_UP)
				.stripTrailingZeros();
		String text = decimal.toPlainString();
		if ("-0".equals(text)) {
			return "0";
		}
		return text;
	}

	private static boolean isRegular(int c) {
		// '#' starts an escape in names, so it must be escaped itself. Every byte that fails this
		// test is written as #XX, a space as "#20".
		return c > 32 && c < 127 && !COSObjectParser.isDelimiter(c) && c != '#';
	}

	private final ByteArrayOutputStream out;

	public CSContentWriter(ByteArrayOutputStream out) {
		this.out = out;
	}

	protected void ascii(String text) {
		byte[] bytes = text.getBytes(StandardCharsets.ISO_8859_1);
		out.write(bytes, 0, bytes.length);
	}

	/**
	 * Write <code>operation</code> followed by a line break.
	 */
	public void write(CSOperation operation) {
		// BI carries the dictionary and the raw image data, not ordinary operands.
		if (operation.matchesOperator(CSOperators.CSO_BI)) {
			writeInlineImage(operation);
			return;
		}
		for (COSObject operand : operation.getOperands()) {
			writeObject(operand);
			out.write(' ');
		}
		byte[] name = operation.getOperator().getBytes();
		out.write(name, 0, name.length);
		out.write('\n');
	}

	protected void writeInlineImage(CSOperation operation) {
		ascii("BI");
		COSObject dict = operation.operandSize() > 0 ? operation.getOperand(0) : null;
		if (dict instanceof COSDictionary) {
			for (COSName key : ((COSDictionary) dict).keySet()) {
				out.write(' ');
				writeObject(key);
				out.write(' ');
				writeObject(((COSDictionary) dict).get(key));
			}
		}
		// One space after ID, which the parser drops as the single separator.
		ascii(" ID ");
		if (operation.operandSize() > 1 && operation.getOperand(1) instanceof COSString) {
			byte[] data = ((COSString) operation.getOperand(1)).byteValue();
			out.write(data, 0, data.length);
		}
		// The line break before EI is the whitespace the parser needs in front of EI and strips
		// from the data.
		ascii("\nEI\n");
	}

	/**
	 * Write a direct object in PDF syntax.
	 */
	public void writeObject(COSObject object) {
		if (object == null) {
			ascii("null");
			return;
		}
		// Content streams can't hold indirect references, so the referenced object is written in
		// place.
		if (object.isReference()) {
			object = object.dereference();
			if (object == null) {
				ascii("null");
				return;
			}
		}
		if (object instanceof COSName) {
			out.write('/');
			for (byte b : ((COSName) object).byteValue()) {
				int c = b & 0xff;
				if (isRegular(c)) {
					out.write(c);
				} else {
					ascii(String.format("#%02X", c));
				}
			}
		} else if (object instanceof COSInteger) {
			ascii(Integer.toString(((COSInteger) object).intValue()));
		} else if (object instanceof COSNumber) {
			ascii(formatNumber(((COSNumber) object).floatValue()));
		} else if (object instanceof COSString) {
			writeString(((COSString) object).byteValue());
		} else if (object instanceof COSBoolean) {
			ascii(((COSBoolean) object).booleanValue() ? "true" : "false");
		} else if (object instanceof COSArray) {
			COSArray array = (COSArray) object;
			out.write('[');
			for (int i = 0; i < array.size(); i++) {
				if (i > 0) {
					out.write(' ');
				}
				writeObject(array.get(i));
			}
			out.write(']');
		} else if (object instanceof COSDictionary) {
			COSDictionary dict = (COSDictionary) object;
			ascii("<<");
			for (COSName key : dict.keySet()) {
				writeObject(key);
				out.write(' ');
				writeObject(dict.get(key));
				out.write(' ');
			}
			ascii(">>");
		} else {
			ascii("null");
		}
	}

	protected void writeString(byte[] bytes) {
		out.write('(');
		for (byte b : bytes) {
			int c = b & 0xff;
			switch (c) {
			case '(':
			case ')':
			case '\\':
				out.write('\\');
				out.write(c);
				break;
			// Raw line breaks in a literal string are read back as LF, so CR and LF are escaped to
			// keep the bytes exact.
			case '\n':
				ascii("\\n");
				break;
			case '\r':
				ascii("\\r");
				break;
			default:
				out.write(c);
			}
		}
		out.write(')');
	}
}
