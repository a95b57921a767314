package de.obvara.tools.encoding;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Base64 encoding (RFC 4648, without line breaks) and decoding (line breaks and white space are
 * skipped).
 */
public class Base64 {

	/**
	 * The Base64 decoded bytes of <code>value</code> (null gives null).
	 *
	 * @throws IOException
	 *             if <code>value</code> is no valid Base64
	 */
	public static byte[] decode(final String value) throws IOException {
		// Null passes through as null here rather than failing, so callers can decode optional
		// values without a check of their own.
		if (value == null) {
			return null;
		}
		// White space and line breaks are removed first because the JDK basic decoder rejects any
		// character outside the Base64 alphabet.
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (!Character.isWhitespace(c)) {
				sb.append(c);
			}
		}
		try {
			return java.util.Base64.getDecoder().decode(sb.toString());
		} catch (IllegalArgumentException e) {
			// The unchecked decoder error is turned into the declared IOException and kept as its
			// cause.
			throw new IOException("invalid base64 data (" + e.getMessage() + ")", e);
		}
	}

	/**
	 * The Base64 decoded bytes of the ASCII bytes <code>value</code> (null gives null).
	 *
	 * @throws IOException
	 *             if <code>value</code> is no valid Base64
	 */
	public static byte[] decode(final byte[] value) throws IOException {
		if (value == null) {
			return null;
		}
		// ISO-8859-1 maps each byte to exactly one char, so no byte is altered before decoding.
		// Bytes outside the alphabet then fail in decode(String).
		return decode(new String(value, StandardCharsets.ISO_8859_1));
	}

	/**
	 * The Base64 encoding of <code>value</code> as ASCII bytes (null gives null).
	 */
	public static byte[] encode(final byte[] value) {
		if (value == null) {
			return null;
		}
		// The basic encoder pads with '=' and never inserts line breaks.
		return java.util.Base64.getEncoder().encode(value);
	}

	private Base64() {
	}
}
