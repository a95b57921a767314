package de.obvara.tools.expression;

import de.obvara.tools.functor.IArgs;

import java.util.ArrayList;
import java.util.List;

/**
 * Defines a namespace for all {@link ScopedResolver}s: expressions "name.rest"
 * are evaluated by the resolver given here. A definition takes effect when it
 * is created (for example as a bean of the application).
 */
public class ExpressionDefinition {

	private static final List<ExpressionDefinition> DEFINITIONS = new ArrayList<>();

	/**
	 * Evaluate <code>expression</code> with the defined namespaces.
	 */
	static Object evaluateDefined(String expression, IArgs args)
			throws EvaluationException {
		List<ExpressionDefinition> current;
		synchronized (DEFINITIONS) {
			current = new ArrayList<>(DEFINITIONS);
		}
		for (ExpressionDefinition definition : current) {
			String name = definition.getName();
			if (expression.equals(name)) {
				return definition.getResolver();
			}
			if (expression.startsWith(name + ".")) { //$NON-NLS-1$
				return definition.getResolver().evaluate(
						expression.substring(name.length() + 1), args);
			}
		}
		throw new EvaluationException("can't evaluate '" + expression + "'"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private final String name;

	private final IStringEvaluator resolver;

	public ExpressionDefinition(String name, IStringEvaluator resolver) {
		super();
		this.name = name;
		this.resolver = resolver;
		synchronized (DEFINITIONS) {
			DEFINITIONS.add(this);
		}
	}

	public String getName() {
		return name;
	}

	public IStringEvaluator getResolver() {
		return resolver;
	}
}
