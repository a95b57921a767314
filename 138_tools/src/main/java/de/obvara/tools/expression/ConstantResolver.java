package de.obvara.tools.expression;

import de.obvara.tools.functor.IArgs;

/**
 * A resolver that answers the same value for every expression.
 */
public class ConstantResolver implements IStringEvaluator {

	private final Object value;

	public ConstantResolver(Object value) {
		super();
		this.value = value;
	}

	@Override
	public Object evaluate(String expression, IArgs args) {
		// The expression and args are ignored and may be null.
		return value;
	}
}
