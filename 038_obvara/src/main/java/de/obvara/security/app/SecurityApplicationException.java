package de.obvara.security.app;

/**
 * An error raised by a security application (signer, decryptor, authenticator, ...).
 */
public class SecurityApplicationException extends ApplicationException {

	private static final long serialVersionUID = 1L;

	/**
	 * The authentication, permission, disposal, retry and manipulation errors all extend it.
	 */
	public SecurityApplicationException() {
		super();
	}

	public SecurityApplicationException(String message) {
		super(message);
	}

	public SecurityApplicationException(String message, Throwable cause) {
		super(message, cause);
	}

	public SecurityApplicationException(Throwable cause) {
		super(cause);
	}

}
