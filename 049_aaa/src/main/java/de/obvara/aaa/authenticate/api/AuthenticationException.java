package de.obvara.aaa.authenticate.api;

/**
 * Base of all failures of an authentication; the subclasses tell a refused credential
 * ({@link AuthenticationFailed}) from a user who gave up ({@link AuthenticationCanceled}).
 */
public abstract class AuthenticationException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * The constructors are protected, so code always throws one of the subclasses, which tell a
	 * refusal from a cancellation.
	 */
	protected AuthenticationException() {
		super();
	}

	protected AuthenticationException(String message) {
		super(message);
	}

	protected AuthenticationException(String message, Throwable cause) {
		super(message, cause);
	}

	protected AuthenticationException(Throwable cause) {
		super(cause);
	}

}
