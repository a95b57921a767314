package de.obvara.security.smartcard.pcsc;

import java.nio.charset.StandardCharsets;

/**
 * Helpers for PC/SC values.
 */
public class PCSCTools {

	/** PC/SC error: the smart card resource manager is not running. */
	public static final int SCARD_E_NO_SERVICE = 0x8010001D;

	/** PC/SC error: no readers are available. */
	public static final int SCARD_E_NO_READERS_AVAILABLE = 0x8010002E;

	/** PC/SC error: the feature is not supported. */
	public static final int SCARD_E_UNSUPPORTED_FEATURE = 0x80100022;

	/** PC/SC error: sharing violation. */
	public static final int SCARD_E_SHARING_VIOLATION = 0x8010000B;

	/** PC/SC warning: the card has been reset. */
	public static final int SCARD_W_RESET_CARD = 0x80100068;

	/** PC/SC warning: the card has been removed. */
	public static final int SCARD_W_REMOVED_CARD = 0x80100069;

	/** PC/SC error: no smart card present. */
	public static final int SCARD_E_NO_SMARTCARD = 0x8010000C;

	/**
	 * Maps a PC/SC error name as reported by javax.smartcardio ("SCARD_E_NO_SERVICE") to its code,
	 * 0 if unknown.
	 */
	public static int getErrorCode(String message) {
		// A null message gives 0, the same as an unknown name.
		if (message == null) {
			return 0;
		}
		// Matched by substring in this order. The first name found wins if a message contains
		// several.
		if (message.contains("SCARD_E_NO_SERVICE")) { //$NON-NLS-1$
			return SCARD_E_NO_SERVICE;
		}
		if (message.contains("SCARD_E_NO_READERS_AVAILABLE")) { //$NON-NLS-1$
			return SCARD_E_NO_READERS_AVAILABLE;
		}
		if (message.contains("SCARD_E_UNSUPPORTED_FEATURE")) { //$NON-NLS-1$
			return SCARD_E_UNSUPPORTED_FEATURE;
		}
		if (message.contains("SCARD_E_SHARING_VIOLATION")) { //$NON-NLS-1$
			return SCARD_E_SHARING_VIOLATION;
		}
		if (message.contains("SCARD_W_RESET_CARD")) { //$NON-NLS-1$
			return SCARD_W_RESET_CARD;
		}
		if (message.contains("SCARD_W_REMOVED_CARD")) { //$NON-NLS-1$
			return SCARD_W_REMOVED_CARD;
		}
		if (message.contains("SCARD_E_NO_SMARTCARD")) { //$NON-NLS-1$
			return SCARD_E_NO_SMARTCARD;
		}
		return 0;
	}

	/**
	 * A PC/SC string attribute value: ASCII, cut at the first NUL byte. null gives "".
	 */
	public static String toString(byte[] buffer) {
		if (buffer == null) {
			return ""; //$NON-NLS-1$
		}
		int len = 0;
		// Stops at the first NUL byte or at the array end, so an unterminated buffer yields all of
		// its bytes.
		while (len < buffer.length && buffer[len] != 0) {
			len++;
		}
		// ISO-8859-1 maps each byte to one char, so decoding never fails. Example: {0x41, 0x42, 0,
		// 0x43} gives "AB".
		return new String(buffer, 0, len, StandardCharsets.ISO_8859_1);
	}

	private PCSCTools() {
	}
}
