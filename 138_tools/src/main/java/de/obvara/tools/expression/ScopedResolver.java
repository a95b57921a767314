package de.obvara.tools.expression;

import de.obvara.tools.functor.IArgs;

import java.util.ArrayList;
import java.util.List;

/**
 * Tries a list of resolvers in order; the first that can evaluate an
 * expression answers. Names defined with an {@link ExpressionDefinition} are
 * tried last.
 */
public class ScopedResolver implements IStringEvaluator {

	/**
	 * A resolver trying <code>resolvers</code> in order.
	 */
	public static ScopedResolver create(IStringEvaluator... resolvers) {
		ScopedResolver result = new ScopedResolver();
		for (IStringEvaluator resolver : resolvers) {
			result.addResolver(resolver);
		}
		return result;
	}

	private final List<IStringEvaluator> resolvers = new ArrayList<>();

	public ScopedResolver() {
		super();
	}

	/**
	 * Add <code>resolver</code> at the end.
	 */
	public void addResolver(IStringEvaluator resolver) {
		synchronized (resolvers) {
			resolvers.add(resolver);
		}
	}

	@Override
	public Object evaluate(String expression, IArgs args)
			throws EvaluationException {
		List<IStringEvaluator> current;
		synchronized (resolvers) {
			current = new ArrayList<>(resolvers);
		}
		EvaluationException first = null;
		for (IStringEvaluator resolver : current) {
			try {
				return resolver.evaluate(expression, args);
			} catch (EvaluationException e) {
				if (first == null) {
					first = e;
				}
			}
		}
		try {
			return ExpressionDefinition.evaluateDefined(expression, args);
		} catch (EvaluationException e) {
			if (first == null) {
				first = e;
			}
		}
		throw first;
	}
}
