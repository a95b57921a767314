package de.obvara.aaa.authenticate.api;

/**
 * The credential was missing, malformed or refused.
 */
public class AuthenticationFailed extends AuthenticationException {

	private static final long serialVersionUID = 1L;

	public AuthenticationFailed() {
		super();
	}

	public AuthenticationFailed(String message) {
		super(message);
	}

	/**
	 * Keeps the lower-level error as cause, so a refusal can be traced back to it.
	 */
	public AuthenticationFailed(String message, Throwable cause) {
		super(message, cause);
	}

	public AuthenticationFailed(Throwable cause) {
		super(cause);
	}

}
