package de.obvara.security.app;

/**
 * The authentication of a security application was not completed in time.
 */
public class AuthenticationTimeout extends AuthenticationException {

	private static final long serialVersionUID = 1L;

	/**
	 * Only a message-and-cause constructor, so the underlying failure is kept.
	 */
	public AuthenticationTimeout(String message, Throwable cause) {
		super(message, cause);
	}

}
