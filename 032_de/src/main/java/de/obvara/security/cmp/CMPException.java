/*
 * Checked exception type that the CMP pollers and clients throw; each constructor passes its
 * arguments straight to Exception.
 */
package de.obvara.security.cmp;

public class CMPException extends Exception {

	public CMPException() {
		super();
	}

	public CMPException(String message) {
		super(message);
	}

	public CMPException(String message, Throwable cause) {
		super(message, cause);
	}

	public CMPException(String message, Throwable cause,
			boolean enableSuppression, boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
	}

	public CMPException(Throwable cause) {
		super(cause);
	}

}
