package de.obvara.tools.expression;

import de.obvara.tools.functor.IArgs;

import java.util.function.Function;

/**
 * Replaces an expression by its alias before resolving it; the alias function
 * answers the expression itself (or <code>null</code>) if there is no alias.
 */
public class AliasResolver implements IStringEvaluator {

	private final Function<String, String> aliases;

	private final IStringEvaluator resolver;

	public AliasResolver(IStringEvaluator resolver,
			Function<String, String> aliases) {
		super();
		this.resolver = resolver;
		this.aliases = aliases;
	}

	@Override
	public Object evaluate(String expression, IArgs args)
			throws EvaluationException {
		// A null from the alias function means there is no alias, so it must accept expressions
		// that have none.
		String resolved = aliases.apply(expression);
		return resolver.evaluate(resolved == null ? expression : resolved,
				args);
	}
}
