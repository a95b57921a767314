package de.obvara.tools.url;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Helpers for the "application/x-www-form-urlencoded" encoding of strings
 * and parameter lists.
 */
public class URLEncodingTools {

	/**
	 * {@code value} decoded with the charset named {@code charsetName}
	 * (UTF-8 if null).
	 * 
	 * @param value
	 * @param charsetName
	 * @return The decoded string
	 * @throws UnsupportedEncodingException
	 */
	public static String decode(String value, String charsetName)
			throws UnsupportedEncodingException {
		if (value == null) {
			return null;
		}
		// "+" decodes to a space; a malformed escape such as "%zz" throws
		// IllegalArgumentException.
		return URLDecoder.decode(value, charsetName == null ? StandardCharsets.UTF_8
				.name() : charsetName);
	}

	/**
	 * The parameters of the form encoded {@code content}
	 * ("a=1&amp;b=2"), decoded with the charset named {@code charsetName}
	 * (UTF-8 if null). A parameter without "=" has the value "".
	 * 
	 * @param content
	 * @param charsetName
	 * @return The parameters in their order
	 * @throws UnsupportedEncodingException
	 */
	public static Map<String, String> decodeEntity(String content,
			String charsetName) throws UnsupportedEncodingException {
		Map<String, String> result = new LinkedHashMap<>();
		if (content == null || content.isEmpty()) {
			return result;
		}
		// Empty pairs, as in "a=1&&b=2", are skipped.
		for (String pair : content.split("&")) { //$NON-NLS-1$
			if (pair.isEmpty()) {
				continue;
			}
			// Only the first "=" splits, so "a=b=c" gives name "a" and value "b=c".
			int equals = pair.indexOf('=');
			String name;
			String value;
			if (equals == -1) {
				name = pair;
				value = ""; //$NON-NLS-1$
			} else {
				name = pair.substring(0, equals);
				value = pair.substring(equals + 1);
			}
			// A repeated name keeps its first position but takes the last value: "a=1&b=2&a=3"
			// gives {a=3, b=2}.
			result.put(decode(name, charsetName), decode(value, charsetName));
		}
		return result;
	}

	/**
	 * {@code value} encoded with the charset named {@code charsetName}
	 * (UTF-8 if null).
	 * 
	 * @param value
	 * @param charsetName
	 * @return The encoded string
	 * @throws UnsupportedEncodingException
	 */
	public static String encode(String value, String charsetName)
			throws UnsupportedEncodingException {
		if (value == null) {
			return null;
		}
		// A space is encoded as "+", not "%20".
		return URLEncoder.encode(value, charsetName == null ? StandardCharsets.UTF_8
				.name() : charsetName);
	}

	/**
	 * {@code value} encoded with {@code charset} (UTF-8 if null).
	 * 
	 * @param value
	 * @param charset
	 * @return The encoded string
	 */
	public static String encodeCharset(String value, Charset charset) {
		if (value == null) {
			return null;
		}
		// This overload takes a Charset, so no UnsupportedEncodingException can occur.
		return URLEncoder.encode(value, charset == null ? StandardCharsets.UTF_8
				: charset);
	}

	private URLEncodingTools() {
		super();
	}
}
