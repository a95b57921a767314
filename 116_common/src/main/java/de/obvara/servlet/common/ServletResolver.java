package de.obvara.servlet.common;

import de.obvara.tools.expression.EvaluationException;
import de.obvara.tools.expression.IStringEvaluator;
import de.obvara.tools.functor.IArgs;

import javax.servlet.Servlet;

/**
 * An resolver class to provide access to a {@link Servlet} attributes for the
 * expression language.
 */
public class ServletResolver implements IStringEvaluator {

	private Servlet servlet;

	public ServletResolver(Servlet servlet) {
		super();
		this.servlet = servlet;
	}

	public Object evaluate(String expr, IArgs context)
			throws EvaluationException {
		if ("name".equals(expr)) {
			// This needs an initialized servlet, since the name comes from its config. Only "name"
			// resolves.
			return servlet.getServletConfig().getServletName();
		}
		throw new EvaluationException("can't evaluate '" + expr + "'");
	}

}
