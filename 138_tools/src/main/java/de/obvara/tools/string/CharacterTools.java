package de.obvara.tools.string;

/**
 * Helpers for characters.
 */
public class CharacterTools {

	/**
	 * The characters of the ISO-8859-1 (Latin-1) bytes <code>bytes</code>, one character per byte
	 * (null gives null).
	 */
	public static char[] toCharArray(final byte[] bytes) {
		if (bytes == null) {
			return null;
		}
		char[] result = new char[bytes.length];
		for (int i = 0; i < bytes.length; i++) {
			// The mask maps negative bytes to 128..255, so (byte) -23 gives 233, 'é'.
			result[i] = (char) (bytes[i] & 0xFF);
		}
		return result;
	}

	private CharacterTools() {
	}
}
