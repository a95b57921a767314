package de.obvara.tools.expression;

import de.obvara.tools.functor.IArgs;

/**
 * Resolves expressions as paths in the arguments given to the evaluation.
 */
public class DynamicArgsResolver implements IStringEvaluator {

	public DynamicArgsResolver() {
		super();
	}

	@Override
	public Object evaluate(String expression, IArgs args)
			throws EvaluationException {
		return StaticArgsResolver.lookup(args, expression);
	}
}
