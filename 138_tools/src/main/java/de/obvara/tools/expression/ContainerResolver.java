package de.obvara.tools.expression;

import de.obvara.tools.functor.IArgs;

/**
 * Base for resolvers of container like objects: the first segment of an
 * expression "a.b.c" is resolved by {@link #basicEvaluate}, the rest of the
 * path is resolved in the value found (see {@link ReflectiveResolver}). If
 * the first segment is unknown, the whole expression is tried as a name.
 */
public abstract class ContainerResolver implements IStringEvaluator {

	protected ContainerResolver() {
		super();
	}

	/**
	 * Resolve a single name.
	 * 
	 * @throws EvaluationException
	 *             if the name is unknown, see {@link #notFound(String)}
	 */
	protected abstract Object basicEvaluate(String expression, IArgs args)
			throws EvaluationException;

	@Override
	public Object evaluate(String expression, IArgs args)
			throws EvaluationException {
		int dot = expression.indexOf('.');
		if (dot < 0) {
			return basicEvaluate(expression, args);
		}
		Object head;
		try {
			// Example: for "a.b.c", "a" is resolved here and "b.c" is walked in its value.
			head = basicEvaluate(expression.substring(0, dot), args);
		} catch (EvaluationException e) {
			// If "a" is unknown, "a.b.c" is tried as a single name, so names containing dots still
			// resolve; that failure propagates.
			return basicEvaluate(expression, args);
		}
		return ReflectiveResolver.walk(head, expression.substring(dot + 1),
				args);
	}

	/**
	 * Fail for an unknown name.
	 */
	protected Object notFound(String expression) throws EvaluationException {
		throw new EvaluationException("can't evaluate '" + expression + "'"); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
