package de.obvara.pdf.parser;

import java.io.ByteArrayOutputStream;

import de.obvara.pdf.cos.COSArray;
import de.obvara.pdf.cos.COSBoolean;
import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.cos.COSDocumentElement;
import de.obvara.pdf.cos.COSFixed;
import de.obvara.pdf.cos.COSInteger;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSNull;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.cos.COSObjectKey;
import de.obvara.pdf.cos.COSStream;
import de.obvara.pdf.cos.COSString;

/**
 * Reads PDF objects (the PDF syntax) from bytes. References are resolved
 * through an {@link IReferenceResolver}; without one they become null.
 */
public class COSObjectParser {

	/**
	 * Makes the element for a reference "n g R".
	 */
	public interface IReferenceResolver {
		COSDocumentElement resolve(COSObjectKey key);
	}

	private final byte[] data;

	private int pos;

	/**
	 * Exclusive bound: bytes at or after end are never read.
	 */
	private final int end;

	private IReferenceResolver resolver;

	public COSObjectParser(byte[] data) {
		this(data, 0, data.length);
	}

	public COSObjectParser(byte[] data, int start, int end) {
		this.data = data;
		this.pos = start;
		this.end = end;
	}

	public int getPosition() {
		return pos;
	}

	public void setPosition(int newPos) {
		pos = newPos;
	}

	public void setResolver(IReferenceResolver resolver) {
		this.resolver = resolver;
	}

	public boolean isEOF() {
		return pos >= end;
	}

	public static boolean isWhitespace(int c) {
		// The six PDF whitespace bytes: NUL, tab, LF, FF, CR and space.
		return c == 0 || c == 9 || c == 10 || c == 12 || c == 13 || c == 32;
	}

	public static boolean isDelimiter(int c) {
		// Braces count as delimiters everywhere, not only in calculator functions.
		return c == '(' || c == ')' || c == '<' || c == '>' || c == '['
				|| c == ']' || c == '{' || c == '}' || c == '/' || c == '%';
	}

	protected int peek() {
		// -1 at the end, else the unsigned byte value 0..255.
		return pos < end ? data[pos] & 0xFF : -1;
	}

	/**
	 * Skip whitespace and comments.
	 */
	public void skipWhitespace() {
		while (pos < end) {
			int c = data[pos] & 0xFF;
			if (isWhitespace(c)) {
				pos++;
			} else if (c == '%') {
				// The comment runs up to the next CR or LF, which the whitespace branch then
				// skips.
				while (pos < end && data[pos] != 10 && data[pos] != 13) {
					pos++;
				}
			} else {
				break;
			}
		}
	}

	/**
	 * The next regular token (keyword or number) without consuming
	 * delimiters; null at a delimiter.
	 */
	public String readToken() {
		skipWhitespace();
		int start = pos;
		while (pos < end) {
			int c = data[pos] & 0xFF;
			if (isWhitespace(c) || isDelimiter(c)) {
				break;
			}
			pos++;
		}
		// Nothing read (at a delimiter or the end); pos stays where whitespace skipping left it.
		if (start == pos) {
			return null;
		}
		// ISO-8859-1 maps every byte to one char, so token length equals byte length.
		return new String(data, start, pos - start,
				java.nio.charset.StandardCharsets.ISO_8859_1);
	}

	/**
	 * True and consumed when the next token is keyword.
	 */
	public boolean readKeyword(String keyword) {
		int save = pos;
		String token = readToken();
		if (keyword.equals(token)) {
			return true;
		}
		// Rewinds on a mismatch so the caller can read the token another way.
		pos = save;
		return false;
	}

	/**
	 * The next object; for "n g R" the resolved reference (as its object).
	 */
	public COSDocumentElement readElement() throws COSLoadException {
		skipWhitespace();
		if (pos >= end) {
			throw new COSLoadException("unexpected end of data"); //$NON-NLS-1$
		}
		int c = data[pos] & 0xFF;
		switch (c) {
		case '/':
			return readName();
		case '(':
			return readLiteralString();
		case '[':
			return readArray();
		case '<':
			// "<<" starts a dictionary or stream, a single "<" a hex string.
			if (pos + 1 < end && data[pos + 1] == '<') {
				return readDictionaryOrStream();
			}
			return readHexString();
		default:
			break;
		}
		String token = readToken();
		if (token == null) {
			// The bad byte is stepped over so a caller that catches the exception does not stop at
			// the same position again.
			pos++;
			throw new COSLoadException("unexpected character '" + (char) c //$NON-NLS-1$
					+ "' at " + (pos - 1)); //$NON-NLS-1$
		}
		if ("true".equals(token)) { //$NON-NLS-1$
			return COSBoolean.create(true);
		}
		if ("false".equals(token)) { //$NON-NLS-1$
			return COSBoolean.create(false);
		}
		if ("null".equals(token)) { //$NON-NLS-1$
			return COSNull.create();
		}
		if (isInteger(token)) {
			// An integer may start "n g R": two more tokens are read ahead and rewound if they do
			// not form a reference. "[1 0 R 5]" gives a reference and 5, "[1 2 3]" three integers.
			int save = pos;
			String gen = readToken();
			// The generation must be unsigned digits.
			if (gen != null && isInteger(gen) && !gen.startsWith("-") //$NON-NLS-1$
					&& !gen.startsWith("+")) { //$NON-NLS-1$
				if (readKeyword("R")) { //$NON-NLS-1$
					COSObjectKey key = new COSObjectKey(Integer.parseInt(token),
							Integer.parseInt(gen));
					// Without a resolver references read as null.
					if (resolver == null) {
						return COSNull.create();
					}
					COSDocumentElement result = resolver.resolve(key);
					return result == null ? COSNull.create() : result;
				}
			}
			pos = save;
			try {
				// Digits too long for a long become a real, e.g. "99999999999999999999".
				return COSInteger.create(Long.parseLong(token));
			} catch (NumberFormatException e) {
				return COSFixed.create(Double.parseDouble(token));
			}
		}
		try {
			// Other tokens such as "3.14" or "-.5" parse as reals; unknown keywords end in the
			// error.
			return COSFixed.create(Double.parseDouble(token));
		} catch (NumberFormatException e) {
			throw new COSLoadException("unexpected token '" + token + "'"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * The next object (dereferenced).
	 */
	public COSObject readObject() throws COSLoadException {
		return readElement().dereference();
	}

	protected static boolean isInteger(String token) {
		int i = 0;
		if (token.startsWith("-") || token.startsWith("+")) { //$NON-NLS-1$ //$NON-NLS-2$
			i = 1;
		}
		// A lone sign is not an integer.
		if (i >= token.length()) {
			return false;
		}
		for (; i < token.length(); i++) {
			if (!Character.isDigit(token.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	public COSName readName() {
		pos++; // '/'
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		while (pos < end) {
			int c = data[pos] & 0xFF;
			if (isWhitespace(c) || isDelimiter(c)) {
				break;
			}
			// "#xx" is a hex escape: "/A#20B" gives "A B". An invalid or truncated escape keeps
			// '#' as a plain byte.
			if (c == '#' && pos + 2 < end) {
				int h = Character.digit(data[pos + 1], 16);
				int l = Character.digit(data[pos + 2], 16);
				if (h >= 0 && l >= 0) {
					out.write((h << 4) | l);
					pos += 3;
					continue;
				}
			}
			out.write(c);
			pos++;
		}
		return COSName.create(out.toByteArray());
	}

	public COSString readLiteralString() {
		pos++; // '('
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Balanced unescaped parentheses belong to the string: "(a(b)c)" gives "a(b)c".
		int depth = 1;
		while (pos < end) {
			int c = data[pos++] & 0xFF;
			if (c == '\\') {
				// A backslash as the last byte of data is dropped.
				if (pos >= end) {
					break;
				}
				int e = data[pos++] & 0xFF;
				switch (e) {
				case 'n':
					out.write('\n');
					break;
				case 'r':
					out.write('\r');
					break;
				case 't':
					out.write('\t');
					break;
				case 'b':
					out.write('\b');
					break;
				case 'f':
					out.write('\f');
					break;
				// Backslash before an end of line continues the line: nothing is written and CR LF
				// counts as one.
				case 13:
					if (pos < end && data[pos] == 10) {
						pos++;
					}
					break;
				case 10:
					break;
				default:
					// Up to three octal digits: "\101" gives 65, "\0053" gives byte 5 then '3',
					// "\777" is cut to 255.
					if (e >= '0' && e <= '7') {
						int v = e - '0';
						for (int k = 0; k < 2 && pos < end && data[pos] >= '0'
								&& data[pos] <= '7'; k++) {
							v = v * 8 + (data[pos++] - '0');
						}
						out.write(v & 0xFF);
					} else {
						// Unknown escapes keep the character, so "\(" gives "(" and "\\" a
						// backslash.
						out.write(e);
					}
				}
			} else if (c == '(') {
				depth++;
				out.write(c);
			} else if (c == ')') {
				depth--;
				if (depth == 0) {
					break;
				}
				out.write(c);
			} else if (c == 13) {
				// end of line markers are read as line feed
				if (pos < end && data[pos] == 10) {
					pos++;
				}
				out.write(10);
			} else {
				out.write(c);
			}
		}
		// An unterminated string ends at the end of data without an error.
		return COSString.create(out.toByteArray());
	}

	protected COSString readHexString() {
		pos++; // '<'
		StringBuilder hex = new StringBuilder();
		// Everything up to '>' goes to createHex as it is, whitespace included.
		while (pos < end && data[pos] != '>') {
			hex.append((char) (data[pos] & 0xFF));
			pos++;
		}
		// Also taken when '>' is missing, which leaves pos one past end; isEOF is still true.
		pos++; // '>'
		return COSString.createHex(hex.toString());
	}

	protected COSArray readArray() throws COSLoadException {
		pos++; // '['
		COSArray result = COSArray.create();
		while (true) {
			skipWhitespace();
			if (pos >= end) {
				throw new COSLoadException("unterminated array"); //$NON-NLS-1$
			}
			if (data[pos] == ']') {
				pos++;
				return result;
			}
			result.basicAddSilent(readElement());
		}
	}

	protected COSDictionary readDictionary() throws COSLoadException {
		pos += 2; // '<<'
		COSDictionary result = COSDictionary.create();
		while (true) {
			skipWhitespace();
			if (pos >= end) {
				throw new COSLoadException("unterminated dictionary"); //$NON-NLS-1$
			}
			if (data[pos] == '>' && pos + 1 < end && data[pos + 1] == '>') {
				pos += 2;
				return result;
			}
			// A non-name where a key belongs is read and dropped, so dictionaries with stray
			// values still load.
			if (data[pos] != '/') {
				// skip garbage
				readElement();
				continue;
			}
			COSName key = readName();
			skipWhitespace();
			// A key directly before '>' has no value and is dropped.
			if (pos < end && data[pos] == '>') {
				continue;
			}
			COSDocumentElement value = readElement();
			result.basicPutSilent(key, value);
		}
	}

	protected COSObject readDictionaryOrStream() throws COSLoadException {
		COSDictionary dict = readDictionary();
		int save = pos;
		if (!readKeyword("stream")) { //$NON-NLS-1$
			// Without "stream" the position right after ">>" is restored and the plain dictionary
			// returned.
			pos = save;
			return dict;
		}
		// the stream keyword is followed by CRLF or LF
		if (pos < end && data[pos] == 13) {
			// A lone CR is skipped as well.
			pos++;
		}
		if (pos < end && data[pos] == 10) {
			pos++;
		}
		int start = pos;
		int length = -1;
		COSObject len = dict.get(COSStream.DK_Length);
		// An indirect /Length was already resolved while reading the dictionary; without a
		// resolver it is null and length stays -1.
		if (len instanceof de.obvara.pdf.cos.COSNumber) {
			length = ((de.obvara.pdf.cos.COSNumber) len).intValue();
		}
		// /Length is used only when "endstream" really follows it; otherwise the data is scanned.
		// /Length 100 over 80 bytes before endstream gives 80.
		if (length < 0 || start + length > end || !endstreamFollows(start + length)) {
			length = findEndstream(start) - start;
		}
		byte[] bytes = new byte[length];
		System.arraycopy(data, start, bytes, 0, length);
		pos = start + length;
		// Consumed if present; a missing keyword is tolerated.
		readKeyword("endstream"); //$NON-NLS-1$
		COSStream stream = COSStream.create(dict);
		stream.basicSetEncodedBytes(bytes);
		return stream;
	}

	protected boolean endstreamFollows(int at) {
		int save = pos;
		pos = at;
		boolean result = readKeyword("endstream"); //$NON-NLS-1$
		pos = save;
		return result;
	}

	protected int findEndstream(int start) {
		byte[] marker = "endstream".getBytes(java.nio.charset.StandardCharsets.ISO_8859_1); //$NON-NLS-1$
		// The first "endstream" found wins, even one inside binary data; none found gives end, so
		// the data runs to the end.
		outer: for (int i = start; i <= end - marker.length; i++) {
			for (int j = 0; j < marker.length; j++) {
				if (data[i + j] != marker[j]) {
					continue outer;
				}
			}
			int e = i;
			// The end of line before the marker belongs to the keyword, not the data: LF first,
			// then CR, so CR LF, LF and CR are all stripped.
			if (e > start && data[e - 1] == 10) {
				e--;
			}
			if (e > start && data[e - 1] == 13) {
				e--;
			}
			return e;
		}
		return end;
	}
}
