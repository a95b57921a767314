package de.obvara.tools.reflect;

/**
 * Thrown when a method failed while it ran; the cause is what it threw.
 */
public class MethodExecutionException extends MethodException {

	private static final long serialVersionUID = 1L;

	public MethodExecutionException(final Class<?> declaringClass, final String methodName, final Throwable cause) {
		// For example, cause "disk full" on method "save" gives "method 'save' failed (disk
		// full)". With no cause, the parentheses are left out.
		super(declaringClass, methodName, "method '" + methodName + "' failed"
				+ (cause == null ? "" : " (" + cause.getMessage() + ")"), cause);
	}

	public MethodExecutionException(final String methodName, final Throwable cause) {
		this(null, methodName, cause);
	}
}
