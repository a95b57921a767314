package de.obvara.tools.jaxrs;

import de.obvara.tools.servicelocator.ServiceLocator;

import jakarta.ws.rs.core.UriBuilder;

/**
 * The {@link IRequestContext} of the application (registered with the service locator), and
 * the plain one that builds the addresses from the current request.
 */
public class RequestContext implements IRequestContext {

	/**
	 * The request context of the application.
	 */
	public static IRequestContext get() {
		// Returns the implementation registered with the service locator, which need not be this
		// class.
		return ServiceLocator.get().get(IRequestContext.class);
	}

	public RequestContext() {
		super();
	}

	@Override
	public UriBuilder getUriBuilderContext() {
		// Each call reads the current request and throws IllegalStateException outside a request.
		return JaxrsTools.getUriBuilderContext();
	}

	@Override
	public UriBuilder getUriBuilderRoot() {
		return JaxrsTools.getUriBuilderRoot();
	}
}
