package de.obvara.tools.expression;

import de.obvara.tools.functor.IArgs;

import java.util.regex.Pattern;

/**
 * Lets only some expressions through to its resolver: an expression must
 * match the allow pattern (if given) and must not match the block pattern
 * (if given).
 */
public class RestrictedStringEvaluator implements IStringEvaluator {

	private final Pattern allowPattern;

	private final Pattern blockPattern;

	private final IStringEvaluator resolver;

	public RestrictedStringEvaluator(IStringEvaluator resolver,
			Pattern allowPattern, Pattern blockPattern) {
		super();
		this.resolver = resolver;
		this.allowPattern = allowPattern;
		this.blockPattern = blockPattern;
	}

	@Override
	public Object evaluate(String expression, IArgs args)
			throws EvaluationException {
		if (allowPattern != null && !allowPattern.matcher(expression).matches()) {
			throw new EvaluationException("expression '" + expression //$NON-NLS-1$
					+ "' not allowed"); //$NON-NLS-1$
		}
		if (blockPattern != null && blockPattern.matcher(expression).matches()) {
			throw new EvaluationException("expression '" + expression //$NON-NLS-1$
					+ "' not allowed"); //$NON-NLS-1$
		}
		return resolver.evaluate(expression, args);
	}
}
