package de.obvara.security.smartcard.pcsc;

/**
 * PC/SC reader attribute ids for SCardGetAttrib (SCARD_ATTR_VALUE(class, tag) = class &lt;&lt; 16 | tag).
 */
public class PCSCAttribute {

	public static final int SCARD_CLASS_VENDOR_INFO = 1;

	public static final int SCARD_CLASS_COMMUNICATIONS = 2;

	public static final int SCARD_CLASS_ICC_STATE = 9;

	public static final int SCARD_CLASS_SYSTEM = 0x7fff;

	/**
	 * Worked example: class 1 shifted by 16, or-ed with tag 0x0100, gives 0x00010100.
	 */
	public static final int SCARD_ATTR_VENDOR_NAME = (SCARD_CLASS_VENDOR_INFO << 16) | 0x0100;

	public static final int SCARD_ATTR_VENDOR_IFD_TYPE = (SCARD_CLASS_VENDOR_INFO << 16) | 0x0101;

	public static final int SCARD_ATTR_VENDOR_IFD_VERSION = (SCARD_CLASS_VENDOR_INFO << 16) | 0x0102;

	public static final int SCARD_ATTR_VENDOR_IFD_SERIAL_NO = (SCARD_CLASS_VENDOR_INFO << 16) | 0x0103;

	public static final int SCARD_ATTR_CHANNEL_ID = (SCARD_CLASS_COMMUNICATIONS << 16) | 0x0110;

	public static final int SCARD_ATTR_ATR_STRING = (SCARD_CLASS_ICC_STATE << 16) | 0x0303;

	/**
	 * 0x7fff << 16 | 0x0001 gives 0x7fff0001. The top bit stays clear, so the int is positive.
	 */
	public static final int SCARD_ATTR_DEVICE_UNIT = (SCARD_CLASS_SYSTEM << 16) | 0x0001;

	public static final int SCARD_ATTR_DEVICE_FRIENDLY_NAME_A = (SCARD_CLASS_SYSTEM << 16) | 0x0003;

	public static final int SCARD_ATTR_DEVICE_SYSTEM_NAME_A = (SCARD_CLASS_SYSTEM << 16) | 0x0004;

	/**
	 * Holds constants only and is never instantiated.
	 */
	private PCSCAttribute() {
	}
}
