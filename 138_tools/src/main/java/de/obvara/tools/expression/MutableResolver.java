package de.obvara.tools.expression;

import de.obvara.tools.functor.IArgs;

/**
 * A resolver whose delegate can be replaced at run time.
 */
public class MutableResolver implements IStringEvaluator {

	private volatile IStringEvaluator resolver;

	public MutableResolver(IStringEvaluator resolver) {
		super();
		this.resolver = resolver;
	}

	@Override
	public Object evaluate(String expression, IArgs args)
			throws EvaluationException {
		return resolver.evaluate(expression, args);
	}

	public IStringEvaluator getResolver() {
		return resolver;
	}

	public void setResolver(IStringEvaluator resolver) {
		this.resolver = resolver;
	}
}
