package de.obvara.security.audit.v2.core;

/**
 * A failure of the signed audit log: writing, signing, key handling or validation.
 */
public class AuditException extends Exception {

	/**
	 * Exception(Throwable) sets the message to the cause's toString(), or to null when the cause
	 * is null.
	 */
	private static final long serialVersionUID = 1L;

	public AuditException(String message) {
		super(message);
	}

	public AuditException(String message, Throwable cause) {
		super(message, cause);
	}

	public AuditException(Throwable cause) {
		super(cause);
	}

}
