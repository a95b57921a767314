/*
 * Answers the expression keys "id", "pathInfo", "remoteAddr" and "remoteHost" for one request, and
 * throws an EvaluationException for any other key. "id" works for any request type; the other
 * three keys need an HTTP request.
 */
package de.obvara.servlet.common;

import de.obvara.tools.expression.EvaluationException;
import de.obvara.tools.expression.IStringEvaluator;
import de.obvara.tools.functor.IArgs;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

/**
 * An resolver class to provide access to a {@link ServletRequest} instance for
 * the expression language.
 */
public class ServletRequestResolver implements IStringEvaluator {

	/**
	 * Request attribute key for the request id. The value must be a String or null, because
	 * evaluate casts it.
	 */
	public static final String ATTR_REQUESTID = "de.obvara.uls.requestid"; //$NON-NLS-1$

	private final ServletRequest request;

	public ServletRequestResolver(ServletRequest request) {
		super();
		this.request = request;
	}

	public Object evaluate(String expr, IArgs context)
			throws EvaluationException {
		HttpServletRequest httpRequest = null;
		if (request instanceof HttpServletRequest) {
			httpRequest = (HttpServletRequest) request;
		}
		if ("id".equals(expr)) {
			return (String) request.getAttribute(ATTR_REQUESTID);
		}
		// For a request that is not HTTP, these three keys fall through to the
		// EvaluationException.
		if ("pathInfo".equals(expr) && httpRequest != null) {
			return httpRequest.getPathInfo();
		}
		if ("remoteAddr".equals(expr) && httpRequest != null) {
			return httpRequest.getRemoteAddr();
		}
		if ("remoteHost".equals(expr) && httpRequest != null) {
			return httpRequest.getRemoteHost();
		}
		throw new EvaluationException("can't evaluate '" + expr + "'");
	}

}
