package com.rentatix.security.app.validation.signing;

import de.obvara.tools.exception.KnownReason;

/**
 * Every constructor sets a KnownReason as cause after calling super; a given cause becomes the
 * cause of that KnownReason.
 */
public class CertificateValidationException extends Exception{
	
	public CertificateValidationException() {
		super();
		KnownReason reason = new KnownReason();
		this.initCause(reason);
	}
	
	public CertificateValidationException(String message) {
		super(message);
		KnownReason reason = new KnownReason();
		this.initCause(reason);
	}

	/**
	 * The cause passed here is kept as the cause of the KnownReason.
	 */
	public CertificateValidationException(String message, Throwable cause) {
		super(message);
		KnownReason reason = new KnownReason(null, cause);
		this.initCause(reason);
	}

	/**
	 * As with the message-and-cause form, the cause passed here is kept as the cause of the
	 * KnownReason.
	 */
	public CertificateValidationException(Throwable cause) {
		super(cause == null ? null : cause.toString());
		KnownReason reason = new KnownReason(null, cause);
		this.initCause(reason);
	}

}
