package de.obvara.tools.loadbalance;

import de.obvara.tools.servicelocator.ServiceImplementation;

import jakarta.servlet.http.HttpServletResponse;
import jakarta.ws.rs.container.ContainerRequestContext;
import jakarta.ws.rs.core.UriBuilder;

/**
 * Helpers to support the operation in a load balanced environment.
 * 
 */
@ServiceImplementation(DirectLoadBalanceContext.class)
public interface ILoadBalanceContext {

	/**
	 * Do load balance related processing when creating response.
	 * 
	 * @param response
	 */
	public void processResponse(HttpServletResponse response);

	/**
	 * Do load balance related processing when creating uri.
	 * 
	 * @param uriBuilder
	 */
	public void processUri(UriBuilder uriBuilder);

	/**
	 * Verify Request context for correct load balance state.
	 * 
	 * @param requestContext
	 * @throws IllegalArgumentException
	 *             marker setup is wrong
	 */
	public void verify(ContainerRequestContext requestContext);
}
