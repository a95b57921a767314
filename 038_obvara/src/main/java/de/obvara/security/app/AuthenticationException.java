package de.obvara.security.app;

/**
 * The authentication of a security application failed.
 */
public class AuthenticationException extends SecurityApplicationException {

	private static final long serialVersionUID = 1L;

	/**
	 * Catching this also covers canceled and timed-out authentication.
	 */
	public AuthenticationException(String message) {
		super(message);
	}

	public AuthenticationException(String message, Throwable cause) {
		super(message, cause);
	}

}
