/*
 * Extractor that returns a new NoCredential for each request and never null, so
 * GenericAuthenticationFilter passes its null check and runs the conversation.
 */
package de.obvara.cloudsuite.gears.filter.authenticate.common;

import de.obvara.aaa.authenticate.api.AuthenticationFailed;
import de.obvara.aaa.authenticate.api.ICredential;

import jakarta.ws.rs.container.ContainerRequestContext;

/**
 * Supplies a {@link NoCredential} for every request.
 */
public class NoCredentialExtractor extends CredentialExtractor {

	@Override
	public String getAuthenticationScheme() {
		// Not a registered HTTP scheme; it is used as the challenge only if the conversation still
		// rejects the request.
		return "none";
	}

	@Override
	public ICredential getCredential(ContainerRequestContext requestContext) throws AuthenticationFailed {
		return new NoCredential();
	}

}
