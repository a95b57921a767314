package de.obvara.tools.exception;

/**
 * Thrown by a method that has no implementation (yet).
 */
public class NotImplementedException extends UnsupportedOperationException {

	private static final long serialVersionUID = 1L;

	public NotImplementedException() {
		// As an UnsupportedOperationException it is caught by handlers for that type too.
		super("not implemented");
	}

	public NotImplementedException(final String message) {
		super(message);
	}
}
