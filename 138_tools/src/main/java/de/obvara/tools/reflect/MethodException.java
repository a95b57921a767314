package de.obvara.tools.reflect;

/**
 * Base of the exceptions about calling a method (or a named service operation).
 */
public class MethodException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * May be null, as in MethodExecutionException(String, Throwable).
	 */
	private final Class<?> declaringClass;

	private final String methodName;

	public MethodException(final Class<?> declaringClass, final String methodName, final String message,
			final Throwable cause) {
		super(message, cause);
		this.declaringClass = declaringClass;
		this.methodName = methodName;
	}

	/**
	 * The class the method was looked for in, or null.
	 */
	public Class<?> getDeclaringClass() {
		return declaringClass;
	}

	/**
	 * The name of the method.
	 */
	public String getMethodName() {
		return methodName;
	}
}
