package de.obvara.tools.hex;

import java.nio.charset.StandardCharsets;

/**
 * Conversion between bytes and hexadecimal text (upper case digits).
 */
public class HexTools {

	private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

	/**
	 * A hex dump of <code>length</code> bytes from <code>offset</code>: lines of
	 * <code>groups</code> groups of <code>groupSize</code> bytes, followed by the printable
	 * characters if <code>ascii</code>.
	 */
	public static String bytesToHexDump(final byte[] bytes, final int offset, final int length, final int groupSize,
			final int groups, final boolean ascii) {
		return bytesToHexDump(bytes, offset, length, groupSize, groups, ascii, false);
	}

	/**
	 * A hex dump of <code>length</code> bytes from <code>offset</code>: lines of
	 * <code>groups</code> groups of <code>groupSize</code> bytes, followed by the printable
	 * characters if <code>ascii</code>, and led by the offset of the line if
	 * <code>offsets</code>.
	 */
	public static String bytesToHexDump(final byte[] bytes, final int offset, final int length, final int groupSize,
			final int groups, final boolean ascii, final boolean offsets) {
		if (bytes == null) {
			return "";
		}
		// Group size and group count below 1 count as 1, so a line is never empty and the loop
		// advances.
		int group = Math.max(1, groupSize);
		// e.g. groupSize 4 and groups 4 give 16 bytes per line.
		int perLine = group * Math.max(1, groups);
		StringBuilder sb = new StringBuilder();
		for (int line = 0; line < length; line += perLine) {
			if (line > 0) {
				sb.append('\n');
			}
			if (offsets) {
				// The offset counts from the offset argument, not from the start of bytes; e.g.
				// the second line of 16 bytes shows "00000010".
				sb.append(String.format("%08X", Integer.valueOf(line))).append("  ");
			}
			for (int i = 0; i < perLine; i++) {
				if (i > 0) {
					// Groups are separated by two blanks, bytes within a group by one.
					sb.append(i % group == 0 ? "  " : " ");
				}
				if (line + i < length) {
					appendHex(sb, bytes[offset + line + i]);
				} else {
					// Missing bytes on the last line are padded so the ASCII column stays aligned.
					sb.append("  ");
				}
			}
			if (ascii) {
				sb.append("  ");
				for (int i = 0; i < perLine && line + i < length; i++) {
					int c = bytes[offset + line + i] & 0xFF;
					// Only printable ASCII from 0x20 to 0x7E is shown; every other byte shows as
					// '.'.
					sb.append(c >= 0x20 && c < 0x7F ? (char) c : '.');
				}
			}
		}
		return sb.toString();
	}

	private static void appendHex(final StringBuilder sb, final byte b) {
		// Shift and mask pick the high and low nibble; the mask drops the sign extension of
		// negative bytes, e.g. -1 gives "FF".
		sb.append(DIGITS[(b >> 4) & 0x0F]).append(DIGITS[b & 0x0F]);
	}

	/**
	 * The hex string of <code>bytes</code> (null gives null).
	 */
	public static String bytesToHexString(final byte[] bytes) {
		if (bytes == null) {
			return null;
		}
		return bytesToHexString(bytes, 0, bytes.length, false);
	}

	/**
	 * The hex string of <code>length</code> bytes from <code>offset</code>.
	 */
	public static String bytesToHexString(final byte[] bytes, final int offset, final int length) {
		return bytesToHexString(bytes, offset, length, false);
	}

	/**
	 * The hex string of <code>length</code> bytes from <code>offset</code>, the bytes separated
	 * by a space if <code>spaced</code>.
	 */
	public static String bytesToHexString(final byte[] bytes, final int offset, final int length,
			final boolean spaced) {
		if (bytes == null) {
			return null;
		}
		// Room for two digits per byte, plus one blank per byte when spaced.
		StringBuilder sb = new StringBuilder(length * (spaced ? 3 : 2));
		for (int i = offset; i < offset + length; i++) {
			// The blank goes before every byte but the first, so there is no trailing blank.
			if (spaced && i > offset) {
				sb.append(' ');
			}
			appendHex(sb, bytes[i]);
		}
		return sb.toString();
	}

	/**
	 * The bytes of the hex string <code>value</code>; white space and the separators ':' and '-'
	 * are skipped, an odd count of digits gets a leading 0 (null gives null).
	 * 
	 * @throws IllegalArgumentException
	 *             if <code>value</code> contains other characters
	 */
	public static byte[] hexStringToBytes(final String value) {
		if (value == null) {
			return null;
		}
		StringBuilder digits = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (Character.isWhitespace(c) || c == ':' || c == '-') {
				continue;
			}
			// Any remaining character that is not a hex digit, e.g. 'g', is rejected.
			if (Character.digit(c, 16) < 0) {
				throw new IllegalArgumentException("invalid hex digit '" + c + "' in '" + value + "'");
			}
			digits.append(c);
		}
		if (digits.length() % 2 != 0) {
			// With an odd count the leading zero pads the first byte: "ABC" reads as 0x0A 0xBC.
			digits.insert(0, '0');
		}
		byte[] result = new byte[digits.length() / 2];
		for (int i = 0; i < result.length; i++) {
			result[i] = (byte) ((Character.digit(digits.charAt(2 * i), 16) << 4)
					| Character.digit(digits.charAt(2 * i + 1), 16));
		}
		return result;
	}

	/**
	 * The number of the hex string <code>value</code> (an optional "0x" prefix is skipped).
	 */
	public static int hexStringToInt(final String value) {
		String s = value.trim();
		if (s.startsWith("0x") || s.startsWith("0X")) {
			s = s.substring(2);
		}
		// Parsed as long and then narrowed, so "FFFFFFFF" gives -1; bits above 32 are dropped.
		return (int) Long.parseLong(s, 16);
	}

	/**
	 * The string whose ISO-8859-1 bytes are the hex string <code>value</code> (null gives null).
	 */
	public static String hexStringToString(final String value) {
		byte[] bytes = hexStringToBytes(value);
		if (bytes == null) {
			return null;
		}
		// ISO-8859-1 maps each byte to one char, so every byte value is kept.
		return new String(bytes, StandardCharsets.ISO_8859_1);
	}

	private HexTools() {
	}
}
