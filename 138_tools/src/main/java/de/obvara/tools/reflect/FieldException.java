package de.obvara.tools.reflect;

/**
 * Base of the exceptions about reading or writing a field (property) of an object.
 */
public class FieldException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * A checked exception, so callers of getValue and setValue must handle a failed field access.
	 */
	public FieldException(final String message) {
		super(message);
	}

	public FieldException(final String message, final Throwable cause) {
		super(message, cause);
	}
}
