package de.obvara.tools.reflect;

/**
 * Thrown when a method can't be called as asked (for example with wrong arguments).
 */
public class MethodInternalException extends MethodException {

	private static final long serialVersionUID = 1L;

	public MethodInternalException(final Class<?> declaringClass, final String methodName, final String message) {
		// The method name is prefixed to the message, e.g. "method 'run': wrong arguments".
		super(declaringClass, methodName, "method '" + methodName + "': " + message, null);
	}

	public MethodInternalException(final Class<?> declaringClass, final String methodName, final String message,
			final Throwable cause) {
		super(declaringClass, methodName, "method '" + methodName + "': " + message, cause);
	}
}
