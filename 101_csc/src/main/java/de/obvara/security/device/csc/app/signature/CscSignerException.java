/*
 * Signals CSC signer failures, such as unmatched credentials or unsupported hash algorithms; each
 * constructor passes its arguments unchanged to the superclass constructor.
 */
package de.obvara.security.device.csc.app.signature;

import de.obvara.security.app.SecurityApplicationException;

public class CscSignerException extends SecurityApplicationException {

	public CscSignerException() {
		super();
	}

	public CscSignerException(String message, Throwable cause) {
		super(message, cause);
	}

	public CscSignerException(String message) {
		super(message);
	}

	public CscSignerException(Throwable cause) {
		super(cause);
	}

}
