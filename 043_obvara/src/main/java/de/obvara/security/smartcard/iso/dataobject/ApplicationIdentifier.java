package de.obvara.security.smartcard.iso.dataobject;

import de.obvara.security.smartcard.app.filesystem.CardFileName;
import de.obvara.tools.hex.HexTools;
import de.obvara.tools.tlv.common.TlvElement;

/**
 * The application identifier (AID, data object 0x4F, ISO/IEC 7816-4 and
 * 7816-5) of an application template.
 */
public class ApplicationIdentifier extends AbstractDataObject {

	public static final int TAG = 0x4F;

	/**
	 * The AID of PKCS#15 applications: RID A0 00 00 00 63 followed by "PKCS-15".
	 */
	public static final byte[] AID_PKCS15 = HexTools
			.hexStringToBytes("A000000063504B43532D3135"); //$NON-NLS-1$

	/**
	 * The AID prefix of ISO/IEC 7816-15 cryptographic information applications
	 * (E8 28 BD 08 0F: the object identifier 1.0.7816.15 as category E8 AID).
	 */
	public static final byte[] AID_PREFIX_ISO_CIA = HexTools
			.hexStringToBytes("E828BD080F"); //$NON-NLS-1$

	/**
	 * A value shorter than the prefix never matches, so a short AID cannot cause an out-of-bounds
	 * read.
	 */
	private static boolean startsWith(byte[] bytes, byte[] prefix) {
		if (bytes.length < prefix.length) {
			return false;
		}
		for (int i = 0; i < prefix.length; i++) {
			if (bytes[i] != prefix[i]) {
				return false;
			}
		}
		return true;
	}

	public ApplicationIdentifier(TlvElement element) {
		super(element);
	}

	/**
	 * The AID as file name for selecting the application (SELECT by DF name).
	 */
	public CardFileName asCardFile() {
		return new CardFileName(getValue());
	}

	public byte[] getBytes() {
		return getValue();
	}

	/**
	 * The registered application provider identifier (the first five bytes).
	 */
	public byte[] getRid() {
		byte[] value = getValue();
		// An AID shorter than five bytes yields its whole value as the RID, not a padded one.
		byte[] rid = new byte[Math.min(5, value.length)];
		System.arraycopy(value, 0, rid, 0, rid.length);
		return rid;
	}

	/**
	 * true if this identifies a cryptographic information application
	 * (ISO/IEC 7816-15 or its predecessor PKCS#15).
	 */
	public boolean isIsoCia() {
		byte[] value = getValue();
		// Both the ISO/IEC 7816-15 prefix and the full PKCS#15 AID count as a match; a longer AID
		// that starts with either one also matches.
		return startsWith(value, AID_PREFIX_ISO_CIA)
				|| startsWith(value, AID_PKCS15);
	}

	@Override
	public String toString() {
		return HexTools.bytesToHexString(getValue());
	}
}
