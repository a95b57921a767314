/*
 * Exception raised by DeepSign signing and sealing. Its four constructors pass message and cause
 * straight to SecurityApplicationException, so callers may catch it as that type.
 */
package de.obvara.security.device.deepsign.app.signature;

import de.obvara.security.app.SecurityApplicationException;

/**
 * Exceptions signaled by signing with DeepSign.
 * 
 */
public class DeepSignSignerException extends SecurityApplicationException {

	public DeepSignSignerException() {
		super();
	}

	public DeepSignSignerException(String message, Throwable cause) {
		super(message, cause);
	}

	public DeepSignSignerException(String message) {
		super(message);
	}

	public DeepSignSignerException(Throwable cause) {
		super(cause);
	}
}
