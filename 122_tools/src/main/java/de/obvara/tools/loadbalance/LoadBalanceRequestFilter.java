package de.obvara.tools.loadbalance;

import de.obvara.tools.jaxrs.Stateful;

import jakarta.ws.rs.container.ContainerRequestContext;
import jakarta.ws.rs.container.ContainerRequestFilter;
import jakarta.ws.rs.container.ResourceInfo;
import jakarta.ws.rs.core.Context;

import java.io.IOException;

/**
 * A pre request filter to make sure that a marker for stateful load balancing
 * is present if needed.
 * 
 */
@LoadBalanced
public class LoadBalanceRequestFilter implements ContainerRequestFilter {

	@Context
	private ResourceInfo resourceInfo;

	@Override
	public void filter(ContainerRequestContext requestContext) throws IOException {
		// Only consumer methods are checked; producers and unannotated methods pass
		// unconditionally.
		Stateful annot = resourceInfo.getResourceMethod().getAnnotation(Stateful.class);
		if (annot != null) {
			if (annot.role() == Stateful.Role.Consumer) {
				// An IllegalArgumentException from verify aborts the request before the resource
				// method runs.
				LoadBalanceContext.get().verify(requestContext);
			}
		}
	}

}
