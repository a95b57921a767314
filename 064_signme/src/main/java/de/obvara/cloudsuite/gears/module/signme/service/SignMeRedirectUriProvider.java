/*
 * Builds the flow conversation resume URI from the current request's URI builder context, so the
 * result depends on the request being handled.
 */
package de.obvara.cloudsuite.gears.module.signme.service;

import de.obvara.tools.jaxrs.RequestContext;
import de.obvara.tools.net.IUriProvider;

import jakarta.ws.rs.core.UriBuilder;

import java.net.URI;

public class SignMeRedirectUriProvider implements IUriProvider {

	@Override
	public URI getUri() {
		UriBuilder builder = RequestContext.get().getUriBuilderContext()
				.path("api/v1/flow/conversation/resume/");
		return builder.build();
	}

}
