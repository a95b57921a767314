package de.obvara.cloudsuite.gears.filter.common;

import de.obvara.tools.zones.IZone;
import de.obvara.tools.zones.Zone;
import de.obvara.tools.zones.ZoneSpec;

import jakarta.annotation.Priority;
import jakarta.ws.rs.container.ContainerRequestContext;
import jakarta.ws.rs.container.ContainerRequestFilter;
import jakarta.ws.rs.container.ContainerResponseContext;
import jakarta.ws.rs.container.ContainerResponseFilter;
import jakarta.ws.rs.ext.Provider;

import java.io.IOException;

/**
 * This {@link ContainerRequestFilter} enters the web request zone for each request and leaves it on response.
 * <p>
 * see also {@link IZone}
 */
@Provider
@Priority(ZoneFilter.PRIORITY)
public class ZoneFilter implements ContainerRequestFilter, ContainerResponseFilter {

	private static final String PROPERTY_NAME = IZone.class.getName();

	public static final int PRIORITY = 900;

	// the top level zone for all (!) web requests
	private static final IZone WEBZONE = Zone.getRoot().fork(ZoneSpec.with("web-request"));

	public ZoneFilter() {
		super();
	}

	@Override
	public void filter(ContainerRequestContext requestContext) throws IOException {
		WEBZONE.enter();
		// The property marks that this request entered the zone, so leave is called only for
		// requests that actually entered.
		requestContext.setProperty(PROPERTY_NAME, WEBZONE);
	}

	@Override
	public void filter(ContainerRequestContext requestContext, ContainerResponseContext responseContext)
			throws IOException {
		IZone webZone = (IZone) requestContext.getProperty(PROPERTY_NAME);
		// Skips leaving when the request filter did not run, keeping enter and leave balanced.
		if (webZone != null) {
			requestContext.removeProperty(PROPERTY_NAME);
			webZone.leave();
		}
	}
}
