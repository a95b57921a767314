package de.obvara.security.smartcard.iso.cmd;

/**
 * Helpers for building ISO/IEC 7816-4 command APDUs.
 */
final class ISOCmdTools {

	/**
	 * Concatenation of the arrays (null counts as empty).
	 */
	static byte[] concat(byte[]... parts) {
		int length = 0;
		for (byte[] part : parts) {
			length += part == null ? 0 : part.length;
		}
		byte[] result = new byte[length];
		int pos = 0;
		for (byte[] part : parts) {
			if (part != null) {
				System.arraycopy(part, 0, result, pos, part.length);
				pos += part.length;
			}
		}
		return result;
	}

	/**
	 * true if a command with {@code data} and expected length {@code le} (-1
	 * none, 0 maximum) needs the extended length encoding: more than 255 data
	 * bytes or more than 256 expected bytes.
	 */
	static boolean isExtended(byte[] data, int le) {
		// For example, 255 data bytes with Le 256 stay short (Le written as 00). 256 data bytes,
		// or Le 257, need extended length. With -1 only the data length counts.
		return (data != null && data.length > 0xff) || le > 0x100;
	}

	/**
	 * A simple BER-TLV data object with a value shorter than 64k.
	 */
	static byte[] tlv(int tag, byte[] value) {
		int length = value == null ? 0 : value.length;
		byte[] lengthBytes;
		// Lengths below 128 take one byte, for example 0x7F. Up to 255 the length is written as 81
		// xx, for example 200 gives 81 C8. Above that it is 82 hi lo, for example 300 gives 82 01
		// 2C.
		if (length < 0x80) {
			lengthBytes = new byte[] { (byte) length };
		} else if (length <= 0xff) {
			lengthBytes = new byte[] { (byte) 0x81, (byte) length };
		} else {
			lengthBytes = new byte[] { (byte) 0x82, (byte) (length >> 8), (byte) length };
		}
		// Tags up to 0xFF are written as one byte, larger tags as two bytes. A null value gives an
		// object with length 0.
		byte[] tagBytes = tag > 0xff ? new byte[] { (byte) (tag >> 8), (byte) tag }
				: new byte[] { (byte) tag };
		return concat(tagBytes, lengthBytes, value);
	}

	private ISOCmdTools() {
	}
}
