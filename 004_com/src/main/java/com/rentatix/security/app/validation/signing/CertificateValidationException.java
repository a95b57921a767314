package com.rentatix.security.app.validation.signing;

import de.obvara.tools.exception.KnownReason;

/**
 * Every constructor sets a KnownReason as cause after calling super.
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
	 * The cause passed here is rejected by initCause, which throws IllegalStateException.
	 */
	public CertificateValidationException(String message, Throwable cause) {
		super(message, cause);
		KnownReason reason = new KnownReason();
		this.initCause(reason);
	}

	/**
	 * As with the message-and-cause form, initCause fails once a cause is set.
	 */
	public CertificateValidationException(Throwable cause) {
		super(cause);
		KnownReason reason = new KnownReason();
		this.initCause(reason);
	}

}
