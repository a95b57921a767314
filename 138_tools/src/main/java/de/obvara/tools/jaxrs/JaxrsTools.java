package de.obvara.tools.jaxrs;

import de.obvara.tools.servlet.common.WebContext;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.core.UriBuilder;

/**
 * Helpers for JAX-RS services: addresses of the current request.
 */
public class JaxrsTools {

	/**
	 * A builder of the URI of the web application of the current request (see
	 * {@link WebContext#getRequest()}).
	 * 
	 * @throws IllegalStateException
	 *             outside a request
	 */
	public static UriBuilder getUriBuilderContext() {
		return getUriBuilderContext(currentRequest());
	}

	/**
	 * A builder of the URI of the web application of <code>request</code>: scheme, host, port
	 * and context path.
	 */
	public static UriBuilder getUriBuilderContext(HttpServletRequest request) {
		UriBuilder builder = getUriBuilderRoot(request);
		String contextPath = request.getContextPath();
		// The root application has an empty context path, which is left out.
		if (contextPath != null && !contextPath.isEmpty()) {
			builder.path(contextPath);
		}
		return builder;
	}

	/**
	 * A builder of the URI of the server of the current request.
	 * 
	 * @throws IllegalStateException
	 *             outside a request
	 */
	public static UriBuilder getUriBuilderRoot() {
		return getUriBuilderRoot(currentRequest());
	}

	/**
	 * A builder of the URI of the server of <code>request</code>: scheme, host and port (left
	 * out if it is the default of the scheme).
	 */
	public static UriBuilder getUriBuilderRoot(HttpServletRequest request) {
		String scheme = request.getScheme();
		int port = request.getServerPort();
		if (("http".equalsIgnoreCase(scheme) && port == 80) //$NON-NLS-1$
				|| ("https".equalsIgnoreCase(scheme) && port == 443)) { //$NON-NLS-1$
			// A port of -1 leaves the port out of the URI.
			port = -1;
		}
		// The trailing "/" is the base to which getUriBuilderContext appends the context path.
		return UriBuilder.newInstance().scheme(scheme).host(request.getServerName()).port(port)
				.path("/"); //$NON-NLS-1$
	}

	private static HttpServletRequest currentRequest() {
		HttpServletRequest request = WebContext.getRequest();
		// Outside a request there is nothing to build an address from.
		if (request == null) {
			throw new IllegalStateException("no current request"); //$NON-NLS-1$
		}
		return request;
	}

	private JaxrsTools() {
	}
}
