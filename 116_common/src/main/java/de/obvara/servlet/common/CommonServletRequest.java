package de.obvara.servlet.common;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * The request as a {@link CommonServlet} and the SIF servlet hand it to their handlers; it adds
 * no behaviour to the wrapped request.
 */
public class CommonServletRequest extends HttpServletRequestWrapper {

	/**
	 * Wraps the request as it is; every call goes to the wrapped request.
	 */
	public CommonServletRequest(HttpServletRequest request) {
		super(request);
	}

}
