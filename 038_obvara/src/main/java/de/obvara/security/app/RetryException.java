package de.obvara.security.app;

/**
 * The operation failed for a passing reason; the caller may try again (for instance on another pooled device).
 */
public class RetryException extends SecurityApplicationException {

	private static final long serialVersionUID = 1L;

	/**
	 * Its own type lets callers tell retryable failures apart from final ones.
	 */
	public RetryException() {
		super();
	}

	public RetryException(Throwable cause) {
		super(cause);
	}

	public RetryException(String message, Throwable cause) {
		super(message, cause);
	}

}
