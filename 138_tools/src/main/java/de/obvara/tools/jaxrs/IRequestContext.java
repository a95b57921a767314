package de.obvara.tools.jaxrs;

import de.obvara.tools.servicelocator.ServiceImplementation;

import jakarta.ws.rs.core.UriBuilder;

/**
 * The addresses of the current request, for links back to this server.
 */
@ServiceImplementation(RequestContext.class)
public interface IRequestContext {

	/**
	 * A builder of the URI of the web application (scheme, host, port and context path) of the
	 * current request.
	 */
	public UriBuilder getUriBuilderContext();

	/**
	 * A builder of the URI of the server (scheme, host and port) of the current request.
	 */
	public UriBuilder getUriBuilderRoot();
}
