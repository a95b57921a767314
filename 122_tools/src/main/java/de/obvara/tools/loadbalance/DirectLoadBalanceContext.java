package de.obvara.tools.loadbalance;

import jakarta.servlet.http.HttpServletResponse;
import jakarta.ws.rs.container.ContainerRequestContext;
import jakarta.ws.rs.core.UriBuilder;

/**
 * A load balance context that does no processing at all.
 * 
 * 
 */
public class DirectLoadBalanceContext implements ILoadBalanceContext {

	/**
	 * No-op, so responses get no sticky marker, URIs stay unchanged and verify accepts every
	 * request.
	 */
	@Override
	public void processResponse(HttpServletResponse response) {
	}

	@Override
	public void processUri(UriBuilder builder) {
	}

	@Override
	public void verify(ContainerRequestContext requestContext) {
	}

}
