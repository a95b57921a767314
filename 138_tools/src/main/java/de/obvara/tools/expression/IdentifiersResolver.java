package de.obvara.tools.expression;

import de.obvara.tools.functor.IArgs;

import java.util.UUID;

/**
 * The "identifiers" namespace: "uuid" answers a new random UUID.
 */
public class IdentifiersResolver implements IStringEvaluator {

	public IdentifiersResolver() {
		super();
	}

	@Override
	public Object evaluate(String expression, IArgs args)
			throws EvaluationException {
		if ("uuid".equals(expression)) { //$NON-NLS-1$
			return UUID.randomUUID().toString();
		}
		throw new EvaluationException("can't evaluate '" + expression + "'"); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
