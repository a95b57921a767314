package de.obvara.security.app;

/**
 * The user canceled the authentication of a security application.
 */
public class AuthenticationCanceled extends AuthenticationException {

	private static final long serialVersionUID = 1L;

	/**
	 * Subclass of AuthenticationException, so handlers of that also receive cancellations.
	 */
	public AuthenticationCanceled(String message) {
		super(message);
	}

	public AuthenticationCanceled(String message, Throwable cause) {
		super(message, cause);
	}

}
