package de.obvara.aaa.authentication;

/**
 * Failure of an authentication through an authentication handler.
 */
public class AuthenticationException extends Exception {

	/**
	 * Not the api AuthenticationException thrown by credential verifiers; authentication handlers
	 * throw this one.
	 */
	private static final long serialVersionUID = 1L;

	public AuthenticationException(String message) {
		super(message);
	}

	public AuthenticationException(String message, Throwable cause) {
		super(message, cause);
	}

}
