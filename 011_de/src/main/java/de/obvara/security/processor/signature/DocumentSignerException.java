package de.obvara.security.processor.signature;

import de.obvara.security.app.SecurityApplicationException;

/**
 * The failure of a document signer; keeps a device or application failure that caused it.
 */
public class DocumentSignerException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Null unless the two-argument constructor was given a SecurityApplicationException directly.
	 */
	private SecurityApplicationException securityApplicationException;

	public DocumentSignerException(String message) {
		super(message);
	}

	public DocumentSignerException(String message, Throwable throwable) {
		super(message, throwable);
		// Only the direct cause is inspected; a SecurityApplicationException nested deeper is not
		// kept here.
		if (throwable instanceof SecurityApplicationException) {
			this.securityApplicationException = (SecurityApplicationException) throwable;
		}
	}

	/**
	 * @return the cause if it is a {@link SecurityApplicationException}, otherwise
	 *         <code>null</code>.
	 */
	public SecurityApplicationException getSecurityApplicationException() {
		return securityApplicationException;
	}
}
