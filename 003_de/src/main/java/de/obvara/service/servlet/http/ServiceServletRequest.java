/*
 * Wraps an HTTP request without overriding anything, so each call goes straight to the wrapped
 * request.
 */
package de.obvara.service.servlet.http;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

public class ServiceServletRequest extends HttpServletRequestWrapper {

	public ServiceServletRequest(HttpServletRequest request) {
		super(request);
	}

}
