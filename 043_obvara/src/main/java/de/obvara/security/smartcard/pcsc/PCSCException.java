package de.obvara.security.smartcard.pcsc;

/**
 * A failure reported by the PC/SC layer, carrying the PC/SC error code (0 if unknown).
 */
public class PCSCException extends Exception {

	private static final long serialVersionUID = 1L;

	private final int errorCode;

	/**
	 * PC/SC codes have the top bit set, so they are negative as int: 0x8010001D is -2146435043.
	 * Compare them in hex or with the constants.
	 */
	public PCSCException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public PCSCException(int errorCode, String message, Throwable cause) {
		super(message, cause);
		this.errorCode = errorCode;
	}

	/**
	 * The PC/SC error code (e.g. 0x8010001D for SCARD_E_NO_SERVICE).
	 */
	public int getErrorCode() {
		return errorCode;
	}
}
