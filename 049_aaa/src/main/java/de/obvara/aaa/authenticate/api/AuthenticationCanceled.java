package de.obvara.aaa.authenticate.api;

/**
 * The authentication was given up, e.g. the user supplied no credential at all.
 */
public class AuthenticationCanceled extends AuthenticationException {

	private static final long serialVersionUID = 1L;

	/**
	 * Without a message; convertToCredential throws it this way when no answer came at all.
	 */
	public AuthenticationCanceled() {
		super();
	}

	public AuthenticationCanceled(String message) {
		super(message);
	}

}
