package com.rentatix.security.document.timestamp;

import de.obvara.security.app.SecurityApplicationException;

/**
 * 
 * Signals a problem during the creation of the timestamp on the document. A
 * document timestamp is a {@link ISignatureContainer} embedded in a
 * {@link IDocument}
 * 
 */
public class DocumentTimestampException extends Exception {

	private static final long serialVersionUID = 1L;

	private SecurityApplicationException securityApplicationException = null;

	/**
	 * Constructor for DocumentTimestampException.
	 */
	public DocumentTimestampException() {
		super();
	}

	/**
	 * Constructor for DocumentTimestampException.
	 * 
	 * @param message
	 */
	public DocumentTimestampException(String message) {
		super(message);
	}

	/**
	 * Constructor for DocumentTimestampException.
	 * 
	 * @param message
	 * @param cause
	 */
	public DocumentTimestampException(String message, Throwable cause) {
		super(message, cause);
		// A SecurityApplicationException cause is kept separately so callers can reach it without
		// unwrapping; for any other cause the getter returns null.
		if (cause instanceof SecurityApplicationException) {
			securityApplicationException = (SecurityApplicationException) cause;
		}
	}

	public SecurityApplicationException getSecurityApplicationException() {
		return securityApplicationException;
	}
}
