package de.obvara.tools.reflect;

/**
 * Method handlers that combine predicate method handlers (handlers that return a
 * {@link Boolean}).
 */
public class Predicates {

	/**
	 * A handler that returns {@link Boolean#TRUE} if one of <code>handlers</code> does (the
	 * handlers after it are not called), else {@link Boolean#FALSE}.
	 */
	public static IMethodHandler or(final IMethodHandler[] handlers) {
		// Handlers run in array order and stop at the first TRUE. A null or non-Boolean result
		// counts as false.
		return (receiver, args) -> {
			for (IMethodHandler handler : handlers) {
				if (Boolean.TRUE.equals(handler.invoke(receiver, args))) {
					return Boolean.TRUE;
				}
			}
			return Boolean.FALSE;
		};
	}

	private Predicates() {
	}
}
