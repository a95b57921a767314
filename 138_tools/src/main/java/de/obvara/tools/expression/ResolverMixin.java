package de.obvara.tools.expression;

import de.obvara.tools.functor.IArgs;

/**
 * Implements expression evaluation for an owner object: the owner adds its
 * names to a {@link MapResolver} in
 * {@link #createExpressionEvaluator(MapResolver)}; names it does not know are
 * resolved by {@link #evaluateFallback}, by default as properties of the owner
 * (see {@link ReflectiveResolver}). Templates are expanded with the owner's
 * names first and the global {@link ExpressionEvaluator} second.
 */
public class ResolverMixin implements IStringEvaluator {

	private MapResolver expressionEvaluator;

	private final Object owner;

	public ResolverMixin(Object owner) {
		super();
		this.owner = owner;
	}

	/**
	 * Add the names of the owner to <code>mapResolver</code>.
	 */
	protected void createExpressionEvaluator(MapResolver mapResolver) {
		// nothing by default
	}

	@Override
	public Object evaluate(String expression, IArgs args)
			throws EvaluationException {
		return getExpressionEvaluator().evaluate(expression, args);
	}

	/**
	 * Resolve a name the owner did not define.
	 */
	protected Object evaluateFallback(String expression, IArgs args)
			throws EvaluationException {
		return new ReflectiveResolver(owner).evaluate(expression, args);
	}

	/**
	 * The resolver for the names of the owner, created on first use.
	 */
	public synchronized IStringEvaluator getExpressionEvaluator() {
		if (expressionEvaluator == null) {
			MapResolver resolver = new MapResolver(true);
			createExpressionEvaluator(resolver);
			resolver.setExceptionResolver(this::evaluateFallback);
			expressionEvaluator = resolver;
		}
		return expressionEvaluator;
	}

	public Object getOwner() {
		return owner;
	}

	/**
	 * The template evaluator for the owner.
	 */
	public IStringEvaluator getTemplateEvaluator() {
		return TaggedStringEvaluator.decorate(getExpressionEvaluator(),
				ExpressionEvaluator.get());
	}
}
