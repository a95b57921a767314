package de.obvara.security.smartcard.common;

import de.obvara.tools.hex.HexTools;

/**
 * A representation of the ICCSN of an ISO 7816 card and all its relevant parts.
 */
public class ICCSN {

	private final byte[] bytes;

	public ICCSN(byte[] bytes) {
		super();
		this.bytes = bytes;
	}

	public byte[] getBytes() {
		return bytes;
	}

	public String getCountryCode() {
		// Takes the first three hex digits of the second byte pair, e.g. bytes 0x28 0x01 give
		// "280".
		return HexTools.bytesToHexString(bytes, 1, 2).substring(0, 3);
	}

	public String getIssuerIdentifier() {
		// Skips the first hex digit of bytes 2 and 3 and keeps the next five.
		return HexTools.bytesToHexString(bytes, 2, 3).substring(1, 6);
	}

	public String getMajorIndustryIdentifier() {
		// One byte, shown as two hex digits.
		return HexTools.bytesToHexString(bytes, 0, 1);
	}

}
