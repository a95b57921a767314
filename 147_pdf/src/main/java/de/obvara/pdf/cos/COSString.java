package de.obvara.pdf.cos;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * A PDF string object: raw bytes, shown as text in PDFDocEncoding or (with a
 * byte order mark) UTF-16.
 */
public class COSString extends COSPrimitiveObject {

	/**
	 * Lookup from byte to char for PDFDocEncoding. decode reads it by byte, and encodePDFDoc
	 * searches it in reverse, so every override here changes both directions.
	 */
	private static final char[] PDFDOC = new char[256];

	static {
		// Bytes start as Latin-1 identity. Only the slots overridden below differ.
		for (int i = 0; i < 256; i++) {
			PDFDOC[i] = (char) i;
		}
		// Bytes 0x18 to 0x1F hold spacing accents instead of control characters, so chars 0x18 to
		// 0x1F themselves can no longer be encoded.
		char[] low = { '\u02D8', '\u02C7', '\u02C6', '\u02D9', '\u02DD',
				'\u02DB', '\u02DA', '\u02DC' };
		System.arraycopy(low, 0, PDFDOC, 0x18, low.length);
		char[] high = { '\u2022', '\u2020', '\u2021', '\u2026', '\u2014',
				'\u2013', '\u0192', '\u2044', '\u2039', '\u203A', '\u2212',
				'\u2030', '\u201E', '\u201C', '\u201D', '\u2018', '\u2019',
				'\u201A', '\u2122', '\uFB01', '\uFB02', '\u0141', '\u0152',
				'\u0160', '\u0178', '\u017D', '\u0131', '\u0142', '\u0153',
				'\u0161', '\u017E', '\uFFFD', '\u20AC' };
		// 33 entries fill 0x80 to 0xA0. 0x9F stays undefined (U+FFFD) and 0xA0 is the euro sign.
		System.arraycopy(high, 0, PDFDOC, 0x80, high.length);
		// 0xAD is undefined too, so the soft hyphen has no byte and forces UTF-16.
		PDFDOC[0xAD] = '\uFFFD';
	}

	/**
	 * A string holding text: PDFDocEncoding where it fits, UTF-16BE with byte
	 * order mark otherwise.
	 */
	public static COSString create(String value) {
		// null means some char has no PDFDocEncoding byte, so the whole text goes to UTF-16.
		byte[] bytes = encodePDFDoc(value);
		if (bytes == null) {
			bytes = encodeUTF16(value);
		}
		return new COSString(bytes, false);
	}

	/**
	 * A string holding text in the given encoding (UTF-16 variants get a byte
	 * order mark).
	 */
	public static COSString create(String value, String encoding) {
		// Throws for unknown or unsupported charset names. Both UTF-16 names give FE FF followed
		// by big-endian bytes.
		Charset cs = Charset.forName(encoding);
		if (cs.equals(StandardCharsets.UTF_16BE)
				|| cs.equals(StandardCharsets.UTF_16)) {
			return new COSString(encodeUTF16(value), false);
		}
		return new COSString(value.getBytes(cs), false);
	}

	/**
	 * A string from its raw bytes.
	 */
	public static COSString create(byte[] bytes) {
		return new COSString(bytes, false);
	}

	/**
	 * A string from raw bytes, written in hex form.
	 */
	public static COSString createHex(byte[] bytes) {
		return new COSString(bytes, true);
	}

	/**
	 * A string from a hex text (e.g. "48656c6c6f").
	 */
	public static COSString createHex(String hex) {
		return new COSString(decodeHex(hex), true);
	}

	/**
	 * Skips every non-hex char, e.g. whitespace. An odd digit count pads the last byte with 0,
	 * e.g. "901" gives 0x90 0x10.
	 */
	protected static byte[] decodeHex(String hex) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int hi = -1;
		for (int i = 0; i < hex.length(); i++) {
			int d = Character.digit(hex.charAt(i), 16);
			if (d < 0) {
				continue;
			}
			if (hi < 0) {
				hi = d;
			} else {
				out.write((hi << 4) | d);
				hi = -1;
			}
		}
		if (hi >= 0) {
			out.write(hi << 4);
		}
		return out.toByteArray();
	}

	/**
	 * One byte per char, or null when any char can't be mapped. Surrogate pairs therefore always
	 * give null.
	 */
	protected static byte[] encodePDFDoc(String value) {
		byte[] result = new byte[value.length()];
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			int b = -1;
			// Chars below 256 whose slot was not overridden map to themselves, e.g. 'A' to 0x41.
			// Other chars fall through to a linear search of the table.
			if (c < 256 && PDFDOC[c] == c) {
				b = c;
			} else {
				for (int j = 0; j < 256; j++) {
					// U+FFFD is excluded so undefined slots are never chosen as a match.
					if (PDFDOC[j] == c && c != '\uFFFD') {
						b = j;
						break;
					}
				}
			}
			if (b < 0) {
				return null;
			}
			result[i] = (byte) b;
		}
		return result;
	}

	/**
	 * FE FF byte order mark, then big-endian text, e.g. "Ω" gives FE FF 03 A9.
	 */
	protected static byte[] encodeUTF16(String value) {
		byte[] text = value.getBytes(StandardCharsets.UTF_16BE);
		byte[] result = new byte[text.length + 2];
		result[0] = (byte) 0xFE;
		result[1] = (byte) 0xFF;
		System.arraycopy(text, 0, result, 2, text.length);
		return result;
	}

	private byte[] bytes;

	private boolean hex;

	private String string;

	protected COSString(byte[] bytes, boolean hex) {
		// A null array becomes empty. The array is kept as given, not copied.
		this.bytes = bytes == null ? new byte[0] : bytes;
		this.hex = hex;
	}

	@Override
	public COSString asString() {
		return this;
	}

	/**
	 * The raw bytes.
	 */
	public byte[] byteValue() {
		return bytes;
	}

	@Override
	protected COSObject copyBasic() {
		// The copy shares the same byte array.
		return new COSString(bytes, hex);
	}

	@Override
	public boolean equals(Object obj) {
		// Compares bytes only. Hex mode is ignored, and the same text in different encodings is
		// unequal.
		return obj instanceof COSString
				&& Arrays.equals(bytes, ((COSString) obj).bytes);
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(bytes);
	}

	/**
	 * The hex text of the bytes.
	 */
	public String hexStringValue() {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// High nibble first, lowercase digits, e.g. 0xAB gives "ab".
			sb.append(Character.forDigit((b >> 4) & 0xF, 16));
			sb.append(Character.forDigit(b & 0xF, 16));
		}
		return sb.toString();
	}

	/**
	 * True when this is written in hex form.
	 */
	public boolean isHexMode() {
		return hex;
	}

	public void setHexMode(boolean hex) {
		this.hex = hex;
	}

	@Override
	public String stringValue() {
		// Decoded once and cached. basicRestoreState clears the cache.
		if (string == null) {
			string = decode(bytes);
		}
		return string;
	}

	/**
	 * Byte order marks are checked before the table. Reading also accepts UTF-16LE and UTF-8
	 * marks, although create only writes FE FF.
	 */
	protected static String decode(byte[] bytes) {
		if (bytes.length >= 2 && (bytes[0] & 0xFF) == 0xFE
				&& (bytes[1] & 0xFF) == 0xFF) {
			return new String(bytes, 2, bytes.length - 2,
					StandardCharsets.UTF_16BE);
		}
		if (bytes.length >= 2 && (bytes[0] & 0xFF) == 0xFF
				&& (bytes[1] & 0xFF) == 0xFE) {
			return new String(bytes, 2, bytes.length - 2,
					StandardCharsets.UTF_16LE);
		}
		if (bytes.length >= 3 && (bytes[0] & 0xFF) == 0xEF
				&& (bytes[1] & 0xFF) == 0xBB && (bytes[2] & 0xFF) == 0xBF) {
			return new String(bytes, 3, bytes.length - 3,
					StandardCharsets.UTF_8);
		}
		char[] chars = new char[bytes.length];
		for (int i = 0; i < bytes.length; i++) {
			chars[i] = PDFDOC[bytes[i] & 0xFF];
		}
		return new String(chars);
	}

	@Override
	public Object toJava() {
		return stringValue();
	}

	@Override
	protected void basicRestoreState(COSObject state) {
		bytes = ((COSString) state).bytes;
		hex = ((COSString) state).hex;
		// The bytes were replaced, so the cached text must be decoded again.
		string = null;
	}

	@Override
	public String toString() {
		return stringValue();
	}
}
