/*
 * Calls AttachmentTools.attach as a JAX-RS request enters and AttachmentTools.detach as its
 * response leaves, with a Boolean request property marking that attach succeeded. The response
 * side detaches only when the marker is present, so a request whose attach threw, before the
 * marker was set, is not detached.
 */
package de.obvara.cloudsuite.gears.filter.common;

import de.obvara.tools.attachment.AttachmentTools;

import jakarta.annotation.Priority;
import jakarta.ws.rs.container.ContainerRequestContext;
import jakarta.ws.rs.container.ContainerRequestFilter;
import jakarta.ws.rs.container.ContainerResponseContext;
import jakarta.ws.rs.container.ContainerResponseFilter;
import jakarta.ws.rs.ext.Provider;

import java.io.IOException;

/**
 * JaxRS filter that attaches on request and detaches on response.
 * <p>
 * see also {@link AttachmentTools}
 */
@Provider
@Priority(AttachmentContextFilter.PRIORITY)
public class AttachmentContextFilter implements ContainerRequestFilter, ContainerResponseFilter {

	/**
	 * Higher than the 900 of the activity and zone filters, so this request filter runs after
	 * them.
	 */
	public static final int PRIORITY = 1010;

	private static final String ATTACHED_PROPERTY = AttachmentContextFilter.class.getName() + ".attached";

	public AttachmentContextFilter() {
		super();
	}

	@Override
	public void filter(ContainerRequestContext requestContext) throws IOException {
		AttachmentTools.attach();
		requestContext.setProperty(ATTACHED_PROPERTY, Boolean.TRUE);
	}

	@Override
	public void filter(ContainerRequestContext requestContext, ContainerResponseContext responseContext)
			throws IOException {
		if (requestContext.getProperty(ATTACHED_PROPERTY) != null) {
			requestContext.removeProperty(ATTACHED_PROPERTY);
			AttachmentTools.detach();
		}
	}
}
