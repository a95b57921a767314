/*
 * Strategy that GenericAuthenticationFilter uses to read a credential from a request and to name
 * the scheme for the 401 challenge.
 */
package de.obvara.cloudsuite.gears.filter.authenticate.common;

import de.obvara.aaa.authenticate.api.AuthenticationFailed;
import de.obvara.aaa.authenticate.api.ICredential;

import jakarta.ws.rs.container.ContainerRequestContext;

public abstract class CredentialExtractor {

	public abstract String getAuthenticationScheme();

	/**
	 * A null result makes GenericAuthenticationFilter reject the request.
	 */
	public abstract ICredential getCredential(ContainerRequestContext requestContext) throws AuthenticationFailed;

}
