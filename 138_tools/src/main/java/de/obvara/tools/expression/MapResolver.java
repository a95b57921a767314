package de.obvara.tools.expression;

import de.obvara.tools.functor.IArgs;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Resolves expressions by a map of names (namespaces) to values.
 * <p>
 * For "ns.rest" the value of "ns" evaluates "rest" if it is an
 * {@link IStringEvaluator}; other values are walked by their properties (see
 * {@link ReflectiveResolver}). A name that is defined as a whole (even with
 * dots) is found first. An unknown name is handed to the exception resolver
 * if there is one; otherwise a strict resolver fails and a lenient one
 * answers <code>null</code>.
 */
public class MapResolver implements IStringEvaluator {

	/**
	 * A new lenient resolver.
	 */
	public static MapResolver create() {
		return new MapResolver(false);
	}

	/**
	 * A new lenient resolver with one entry.
	 */
	public static MapResolver create(String name, Object value) {
		return create().put(name, value);
	}

	/**
	 * A new strict resolver.
	 */
	public static MapResolver createStrict() {
		return new MapResolver(true);
	}

	private IStringEvaluator exceptionResolver;

	private final Map<String, Object> map = new LinkedHashMap<>();

	private final boolean strict;

	/**
	 * A new lenient resolver.
	 */
	public MapResolver() {
		this(false);
	}

	/**
	 * A new resolver.
	 * 
	 * @param strict
	 *            <code>true</code> if an unknown name fails
	 */
	public MapResolver(boolean strict) {
		super();
		this.strict = strict;
	}

	@Override
	public Object evaluate(String expression, IArgs args)
			throws EvaluationException {
		Object value;
		synchronized (map) {
			if (map.containsKey(expression)) {
				return map.get(expression);
			}
			int dot = expression.indexOf('.');
			String name = dot < 0 ? null : expression.substring(0, dot);
			if (name != null && map.containsKey(name)) {
				value = map.get(name);
			} else {
				return notFound(expression, args);
			}
		}
		int dot = expression.indexOf('.');
		return ReflectiveResolver.walk(value, expression.substring(dot + 1),
				args);
	}

	public IStringEvaluator getExceptionResolver() {
		return exceptionResolver;
	}

	/**
	 * The template evaluator for this resolver.
	 */
	public IStringEvaluator getTemplateEvaluator() {
		return TaggedStringEvaluator.decorate(this);
	}

	public boolean isStrict() {
		return strict;
	}

	protected Object notFound(String expression, IArgs args)
			throws EvaluationException {
		if (exceptionResolver != null) {
			return exceptionResolver.evaluate(expression, args);
		}
		if (strict) {
			throw new EvaluationException("can't evaluate '" + expression //$NON-NLS-1$
					+ "'"); //$NON-NLS-1$
		}
		return null;
	}

	/**
	 * Define <code>name</code>.
	 * 
	 * @return this
	 */
	public MapResolver put(String name, Object value) {
		synchronized (map) {
			map.put(name, value);
		}
		return this;
	}

	/**
	 * Remove <code>name</code>.
	 */
	public void remove(String name) {
		synchronized (map) {
			map.remove(name);
		}
	}

	/**
	 * Set the resolver for names this resolver does not know.
	 */
	public void setExceptionResolver(IStringEvaluator exceptionResolver) {
		this.exceptionResolver = exceptionResolver;
	}
}
