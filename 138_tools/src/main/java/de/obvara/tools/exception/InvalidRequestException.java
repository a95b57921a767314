package de.obvara.tools.exception;

/**
 * Thrown when a request can't be served in the current state of the object asked.
 */
public class InvalidRequestException extends IllegalStateException {

	private static final long serialVersionUID = 1L;

	/**
	 * As an IllegalStateException it is also caught by handlers for that type.
	 */
	public InvalidRequestException(final String message) {
		super(message);
	}

	public InvalidRequestException(final String message, final Throwable cause) {
		super(message, cause);
	}
}
