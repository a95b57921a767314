package de.obvara.tools.servlet.common;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

/**
 * The HTTP request and response that the current thread serves; set by the call context filter
 * ({@link de.obvara.tools.servlet.filter.CallContextFilter}) for the time of the request.
 */
public class WebContext {

	/**
	 * Held per thread, so requests served at the same time on different threads never see each
	 * other's request.
	 */
	private static final ThreadLocal<HttpServletRequest> REQUEST = new ThreadLocal<>();

	private static final ThreadLocal<HttpServletResponse> RESPONSE = new ThreadLocal<>();

	/**
	 * Forgets the request and response of the current thread.
	 */
	public static void clear() {
		// remove() instead of set(null), so a pooled thread that is reused keeps no entry for the
		// old request.
		REQUEST.remove();
		RESPONSE.remove();
	}

	/**
	 * The request the current thread serves, null if none.
	 */
	public static HttpServletRequest getRequest() {
		return REQUEST.get();
	}

	/**
	 * The response the current thread serves, null if none.
	 */
	public static HttpServletResponse getResponse() {
		return RESPONSE.get();
	}

	/**
	 * Sets the request and response the current thread serves.
	 */
	public static void set(HttpServletRequest request, HttpServletResponse response) {
		REQUEST.set(request);
		RESPONSE.set(response);
	}

	private WebContext() {
	}
}
