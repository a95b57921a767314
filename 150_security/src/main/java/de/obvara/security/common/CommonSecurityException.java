package de.obvara.security.common;

/**
 * An unchecked error of a security operation, to pass failures through callbacks and lambdas
 * that allow no checked exceptions.
 */
public class CommonSecurityException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public CommonSecurityException(String message) {
		super(message);
	}

	public CommonSecurityException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * The message becomes the cause's toString, as RuntimeException does for a cause-only
	 * constructor.
	 */
	public CommonSecurityException(Throwable cause) {
		super(cause);
	}
}
