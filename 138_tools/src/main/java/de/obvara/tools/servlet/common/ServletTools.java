package de.obvara.tools.servlet.common;

import jakarta.servlet.http.HttpServletRequest;

/**
 * Helpers for servlet requests.
 */
public class ServletTools {

	/**
	 * The header of a reverse proxy that tells the path under which it publishes the
	 * application.
	 */
	public static final String HEADER_FORWARDED_PREFIX = "X-Forwarded-Prefix"; //$NON-NLS-1$

	/**
	 * The path of the web application as the client sees it: the prefix a reverse proxy puts
	 * in front (header {@link #HEADER_FORWARDED_PREFIX}) and the context path; "/" for the
	 * root.
	 */
	public static String getRequestContextPath(HttpServletRequest request) {
		// The header is set by a reverse proxy in front of the application and may be absent.
		String prefix = request.getHeader(HEADER_FORWARDED_PREFIX);
		String contextPath = request.getContextPath();
		StringBuilder sb = new StringBuilder();
		if (prefix != null && !prefix.trim().isEmpty()) {
			String tmp = prefix.trim();
			if (!tmp.startsWith("/")) { //$NON-NLS-1$
				sb.append('/');
			}
			// A trailing slash is dropped so the context path joins without a double slash: prefix
			// "proxy/" and context path "/app" give "/proxy/app".
			sb.append(tmp.endsWith("/") ? tmp.substring(0, tmp.length() - 1) : tmp); //$NON-NLS-1$
		}
		if (contextPath != null) {
			sb.append(contextPath);
		}
		// Empty only when there is no prefix and the context path is empty, as for an application
		// deployed at the root.
		if (sb.length() == 0) {
			return "/"; //$NON-NLS-1$
		}
		return sb.toString();
	}

	private ServletTools() {
	}
}
