package de.obvara.tools.exception;

/**
 * Thrown when a component can't be initialized.
 */
public class InitializationException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public InitializationException(final String message) {
		super(message);
	}

	public InitializationException(final String message, final Throwable cause) {
		super(message, cause);
	}

	public InitializationException(final Throwable cause) {
		// The message is the cause's own message, or null when there is no cause.
		super(cause == null ? null : cause.getMessage(), cause);
	}
}
