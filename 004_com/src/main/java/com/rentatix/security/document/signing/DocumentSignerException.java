/*
 * Checked exception for signing failures that keeps a SecurityApplicationException cause
 * separately, so callers can tell those failures apart.
 */
package com.rentatix.security.document.signing;

import de.obvara.security.app.SecurityApplicationException;

public class DocumentSignerException extends Exception {

	private static final long serialVersionUID = 1L;
	private SecurityApplicationException securityApplicationException;

	public DocumentSignerException(String message) {
		super(message);
	}

	public DocumentSignerException(String message, Throwable throwable) {
		super(message, throwable);
		// DocumentSignerSession checks for this kind of cause to decide whether one failure ends
		// the whole session.
		if(throwable instanceof SecurityApplicationException){
			this.securityApplicationException = (SecurityApplicationException)throwable;
		}
	}
	
	/**
	 * @return the cause if it is a {@link SecurityApplicationException},
	 *         otherwise <code>null</code>.
	 */
	public SecurityApplicationException getSecurityApplicationException() {
		return securityApplicationException;
	}

}
