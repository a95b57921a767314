/*
 * Exception for PACE protocol and authentication failures that checkReturnValue maps from E0xx,
 * F0xx and F8xx return codes; its constructors pass everything through to
 * CardApplicationException.
 */
package de.obvara.tr3110.pace;

import de.obvara.security.smartcard.model.app.CardApplicationException;

/**
 * Specific exception for this PACE impl
 * 
 */
public class PaceProtocolException extends CardApplicationException {

	public PaceProtocolException() {
		super();
	}

	public PaceProtocolException(String message) {
		super(message);
	}

	public PaceProtocolException(String message, Throwable cause) {
		super(message, cause);
	}

	public PaceProtocolException(Throwable cause) {
		super(cause);
	}

}
