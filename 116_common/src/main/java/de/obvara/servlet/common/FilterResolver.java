package de.obvara.servlet.common;

import de.obvara.tools.expression.EvaluationException;
import de.obvara.tools.expression.IStringEvaluator;
import de.obvara.tools.functor.IArgs;

import javax.servlet.Filter;
import javax.servlet.FilterConfig;

/**
 * A resolver implementation to make the attributes of the filter accessible for
 * the expression language.
 */
public class FilterResolver implements IStringEvaluator {
	private Filter filter;

	private FilterConfig filterConfig;

	public FilterResolver(Filter filter, FilterConfig filterConfig) {
		super();
		this.filter = filter;
		this.filterConfig = filterConfig;
	}

	/**
	 * Only "name" resolves, to the configured filter name. Any other expression throws
	 * EvaluationException. The getFilterConfig call needs a non-null config.
	 */
	public Object evaluate(String expr, IArgs context)
			throws EvaluationException {
		if ("name".equals(expr)) {
			return getFilterConfig().getFilterName();
		}
		throw new EvaluationException("can't evaluate '" + expr + "'");
	}

	/**
	 * @return Returns the filter.
	 */
	public Filter getFilter() {
		return filter;
	}

	/**
	 * @return Returns the filterConfig.
	 */
	public FilterConfig getFilterConfig() {
		return filterConfig;
	}

}
