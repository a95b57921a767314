package de.obvara.tools.reflect;

/**
 * Thrown when there is no method of the name asked for.
 */
public class MethodNotFoundException extends MethodException {

	private static final long serialVersionUID = 1L;

	public MethodNotFoundException(final Class<?> declaringClass, final String methodName) {
		// A null declaring class only drops the " in <class>" tail.
		super(declaringClass, methodName, "method '" + methodName + "' not found"
				+ (declaringClass == null ? "" : " in " + declaringClass.getName()), null);
	}
}
