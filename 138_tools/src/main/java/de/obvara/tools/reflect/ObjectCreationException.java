package de.obvara.tools.reflect;

/**
 * Thrown when an object can't be created or initialized.
 */
public class ObjectCreationException extends Exception {

	private static final long serialVersionUID = 1L;

	public ObjectCreationException(final String message) {
		super(message);
	}

	public ObjectCreationException(final String message, final Throwable cause) {
		super(message, cause);
	}

	public ObjectCreationException(final Throwable cause) {
		// The cause's message becomes this message; a null cause gives a null message.
		super(cause == null ? null : cause.getMessage(), cause);
	}
}
