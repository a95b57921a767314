/*
 * Binds each JAX-RS request to the current activity context: on the way in it fetches the context,
 * stores it as a request property and acquires it, and on the way out it takes that stored context
 * back, removes the property and releases it. The request property is the only state the two
 * filter calls share, so the response side does nothing when the property is absent.
 */
package de.obvara.cloudsuite.gears.filter.common;

import de.obvara.tools.session.ActivityContext;
import de.obvara.tools.session.IActivityContext;

import jakarta.annotation.Priority;
import jakarta.ws.rs.container.ContainerRequestContext;
import jakarta.ws.rs.container.ContainerRequestFilter;
import jakarta.ws.rs.container.ContainerResponseContext;
import jakarta.ws.rs.container.ContainerResponseFilter;
import jakarta.ws.rs.ext.Provider;

import java.io.IOException;

/**
 * JaxRS {@link ContainerRequestFilter} that implements an {@link IActivityContext} for the request processing.
 */
@Provider
@Priority(ActivityContextFilter.PRIORITY)
public class ActivityContextFilter implements ContainerRequestFilter, ContainerResponseFilter {

	/**
	 * Shares the value 900 with ZoneFilter, so priority alone does not order these two against
	 * each other.
	 */
	public static final int PRIORITY = 900;

	public ActivityContextFilter() {
		super();
	}

	@Override
	public void filter(ContainerRequestContext requestContext) throws IOException {
		IActivityContext context = ActivityContext.get();
		requestContext.setProperty(IActivityContext.class.getName(), context);
		context.acquire();
	}

	@Override
	public void filter(ContainerRequestContext requestContext, ContainerResponseContext responseContext)
			throws IOException {
		IActivityContext context = (IActivityContext) requestContext.getProperty(IActivityContext.class.getName());
		if (context != null) {
			requestContext.removeProperty(IActivityContext.class.getName());
			context.release(null);
		}
	}
}
