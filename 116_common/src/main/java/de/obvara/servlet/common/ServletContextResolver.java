/*
 * Answers the expression keys "basedir", "path" and "id" from a ServletContext, and throws an
 * EvaluationException for any other key.
 */
package de.obvara.servlet.common;

import de.obvara.tools.expression.EvaluationException;
import de.obvara.tools.expression.IStringEvaluator;
import de.obvara.tools.functor.IArgs;

import javax.servlet.ServletContext;

/**
 * An resolver class to provide access to a {@link ServletContext} attributes
 * for the expression language.
 */
public class ServletContextResolver implements IStringEvaluator {
	private ServletContext context;

	public ServletContextResolver(ServletContext context) {
		super();
		this.context = context;
	}

	public Object evaluate(String expr, IArgs context)
			throws EvaluationException {
		if ("basedir".equals(expr)) {
			// Real path of the context root, which the container may return as null.
			return this.context.getRealPath("");
		}
		if ("path".equals(expr)) {
			return this.context.getContextPath();
		}
		if ("id".equals(expr)) {
			// The "id" key maps to the display name of the servlet context.
			return this.context.getServletContextName();
		}
		throw new EvaluationException("can't evaluate '" + expr + "'");
	}
}
