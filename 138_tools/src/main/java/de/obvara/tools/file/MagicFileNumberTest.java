package de.obvara.tools.file;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CoderResult;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;

/**
 * Guesses the kind of a file from the "magic number" at the start of its
 * content.
 */
public class MagicFileNumberTest {

	private static final int TEXT_PROBE_LENGTH = 4096;

	/**
	 * Prefix values are compared with unsigned byte values 0..255, so 0xff can be written as an
	 * int.
	 */
	private static boolean startsWith(byte[] bytes, int... prefix) {
		if (bytes.length < prefix.length) {
			return false;
		}
		for (int i = 0; i < prefix.length; i++) {
			if ((bytes[i] & 0xff) != prefix[i]) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Byte-exact comparison, so it is case sensitive.
	 */
	private static boolean startsWith(byte[] bytes, String prefix) {
		byte[] prefixBytes = prefix.getBytes(StandardCharsets.US_ASCII);
		if (bytes.length < prefixBytes.length) {
			return false;
		}
		for (int i = 0; i < prefixBytes.length; i++) {
			if (bytes[i] != prefixBytes[i]) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The usual file extension (without ".") for {@code bytes}, null if not
	 * known.
	 * 
	 * @param bytes
	 * @return The file extension or null
	 */
	public static String guessFileSuffix(byte[] bytes) {
		if (bytes == null || bytes.length == 0) {
			return null;
		}
		if (startsWith(bytes, "%PDF")) { //$NON-NLS-1$
			return "pdf"; //$NON-NLS-1$
		}
		if (startsWith(bytes, 0x89, 'P', 'N', 'G')) {
			return "png"; //$NON-NLS-1$
		}
		if (startsWith(bytes, 0xff, 0xd8, 0xff)) {
			return "jpg"; //$NON-NLS-1$
		}
		if (startsWith(bytes, "GIF8")) { //$NON-NLS-1$
			return "gif"; //$NON-NLS-1$
		}
		// Two ASCII bytes alone would match other content, so they only lead to the full four byte
		// TIFF check. On a miss, the checks below still run.
		if (startsWith(bytes, "II*") || startsWith(bytes, "MM")) { //$NON-NLS-1$ //$NON-NLS-2$
			if (startsWith(bytes, 'I', 'I', 0x2a, 0x00)
					|| startsWith(bytes, 'M', 'M', 0x00, 0x2a)) {
				return "tif"; //$NON-NLS-1$
			}
		}
		if (startsWith(bytes, "BM")) { //$NON-NLS-1$
			return "bmp"; //$NON-NLS-1$
		}
		if (startsWith(bytes, 'P', 'K', 0x03, 0x04)) {
			return "zip"; //$NON-NLS-1$
		}
		if (startsWith(bytes, 0xd0, 0xcf, 0x11, 0xe0)) {
			return "doc"; //$NON-NLS-1$
		}
		if (startsWith(bytes, "{\\rtf")) { //$NON-NLS-1$
			return "rtf"; //$NON-NLS-1$
		}
		// The second form allows a UTF-8 byte order mark before the declaration.
		if (startsWith(bytes, "<?xml") || startsWith(bytes, 0xef, 0xbb, 0xbf, '<', '?', 'x', 'm', 'l')) { //$NON-NLS-1$
			return "xml"; //$NON-NLS-1$
		}
		// HTML is recognized only in text. The first 512 bytes are read as ISO-8859-1 (one char
		// per byte), then trimmed and lowercased.
		if (isText(bytes)) {
			String start = new String(bytes, 0, Math.min(bytes.length, 512),
					StandardCharsets.ISO_8859_1).trim().toLowerCase();
			if (start.startsWith("<!doctype html") || start.startsWith("<html")) { //$NON-NLS-1$ //$NON-NLS-2$
				return "html"; //$NON-NLS-1$
			}
		}
		return null;
	}

	/**
	 * true if {@code bytes} look like text: valid UTF-8 (or 8 bit text)
	 * without control characters other than tab, line feed, carriage return
	 * and form feed.
	 * 
	 * @param bytes
	 * @return true if {@code bytes} look like text
	 */
	public static boolean isText(byte[] bytes) {
		if (bytes == null) {
			return false;
		}
		// At most 4096 bytes are examined, so large content costs no more. UTF-8 never yields more
		// chars than bytes, so a char buffer of length is large enough.
		int length = Math.min(bytes.length, TEXT_PROBE_LENGTH);
		for (int i = 0; i < length; i++) {
			int b = bytes[i] & 0xff;
			// Any other control character, including NUL, marks the content as binary.
			if (b < 0x20 && b != '\t' && b != '\n' && b != '\r' && b != '\f') {
				return false;
			}
			if (b == 0x7f) {
				return false;
			}
		}
		// UTF-8 cut at the end of the probe is not an error
		CoderResult result = StandardCharsets.UTF_8.newDecoder()
				.onMalformedInput(CodingErrorAction.REPORT)
				.onUnmappableCharacter(CodingErrorAction.REPORT)
				.decode(ByteBuffer.wrap(bytes, 0, length),
						CharBuffer.allocate(length), bytes.length <= length);
		if (!result.isError()) {
			return true;
		}
		// 8 bit text
		return hasOnlyLatinText(bytes, length);
	}

	/**
	 * Bytes 0x80 to 0x9f are C1 control codes in ISO-8859-1, so they mark the content as not text.
	 */
	private static boolean hasOnlyLatinText(byte[] bytes, int length) {
		for (int i = 0; i < length; i++) {
			int b = bytes[i] & 0xff;
			if (b >= 0x80 && b < 0xa0) {
				return false;
			}
		}
		return true;
	}

	private MagicFileNumberTest() {
		super();
	}
}
