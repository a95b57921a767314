package de.obvara.tools.reflect;

/**
 * Thrown when an object has no field (property) of the name asked for.
 */
public class FieldNotFoundException extends FieldException {

	private static final long serialVersionUID = 1L;

	public FieldNotFoundException(final Class<?> clazz, final String fieldName) {
		// A null class shows as "null" in the message.
		super("field '" + fieldName + "' not found in " + (clazz == null ? null : clazz.getName()));
	}

	public FieldNotFoundException(final String message) {
		super(message);
	}
}
