package de.obvara.tools.reflect;

/**
 * Thrown when a field (property) exists but can't be read or written.
 */
public class FieldAccessException extends FieldException {

	private static final long serialVersionUID = 1L;

	/**
	 * The field exists; the cause tells why reading or writing it failed.
	 */
	public FieldAccessException(final String fieldName, final Throwable cause) {
		super("field '" + fieldName + "' can't be accessed", cause);
	}
}
