package de.obvara.servlet.common;

import de.obvara.tools.expression.EvaluationException;
import de.obvara.tools.expression.IStringEvaluator;
import de.obvara.tools.functor.IArgs;

import javax.servlet.ServletRequest;

/**
 * An resolver class to provide access to the attributes of the
 * {@link ServletRequest} instance for the expression language.
 */
public class ServletRequestAttributesResolver implements IStringEvaluator {

	private final ServletRequest request;

	public ServletRequestAttributesResolver(ServletRequest request) {
		super();
		this.request = request;
	}

	public Object evaluate(String expr, IArgs context)
			throws EvaluationException {
		// Every expression is treated as an attribute name. An absent attribute yields null
		// instead of an EvaluationException.
		return request.getAttribute(expr);
	}

}
