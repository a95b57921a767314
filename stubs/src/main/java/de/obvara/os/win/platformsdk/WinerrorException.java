// Stand-in for the Windows platform SDK native layer (Win32 error of a native call); Windows only, so here it is only the exception type.
package de.obvara.os.win.platformsdk;

/**
 * A Windows API call failed with a Win32 error code.
 */
public class WinerrorException extends Exception {

	private static final long serialVersionUID = 1L;

	private final int errorCode;

	public WinerrorException(int errorCode) {
		super("Windows error 0x" + Integer.toString(errorCode, 16)); //$NON-NLS-1$
		this.errorCode = errorCode;
	}

	/**
	 * The Win32 error code.
	 */
	public int getErrorCode() {
		return errorCode;
	}
}
