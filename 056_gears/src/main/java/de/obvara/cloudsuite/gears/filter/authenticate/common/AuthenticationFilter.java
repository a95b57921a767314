/*
 * Base JAX-RS request filter that runs the subclass's authenticate step and turns every exception
 * it throws into a NotAuthorizedException. JAX-RS answers that with status 401 and uses the
 * subclass's scheme as the WWW-Authenticate challenge.
 */
package de.obvara.cloudsuite.gears.filter.authenticate.common;

import de.obvara.aaa.authenticate.api.AuthenticationException;
import de.obvara.tools.exception.ExceptionTools;

import jakarta.ws.rs.NotAuthorizedException;
import jakarta.ws.rs.container.ContainerRequestContext;
import jakarta.ws.rs.container.ContainerRequestFilter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This filter is intended to be used as a Filter for jaxrs requests.
 */
public abstract class AuthenticationFilter implements ContainerRequestFilter {
	private static final Logger Log = LoggerFactory.getLogger(AuthenticationFilter.class);

	/**
	 * The priority of the filter, see {@link jakarta.annotation.Priority}.
	 */
	public static final int PRIORITY = 1000;

	/**
	 * Returning normally lets the request proceed; throwing rejects it.
	 */
	protected abstract void authenticate(ContainerRequestContext requestContext) throws AuthenticationException;

	@Override
	public void filter(ContainerRequestContext requestContext) {
		try {
			authenticate(requestContext);
		} catch (AuthenticationException e) {
			// Expected failures log only their message, without a stack trace.
			Log.warn("{} authentication failure ({})", this, e.getMessage());
			throw new NotAuthorizedException(e.getMessage(), e, getAuthenticationScheme());
		} catch (Exception e) {
			// Any other exception, runtime ones included, is also rejected with 401, but it is
			// logged with its stack trace.
			Log.warn("{} unexpected authentication failure", this, e);
			throw new NotAuthorizedException(ExceptionTools.getMessage(e), e, getAuthenticationScheme());
		}
	}

	/**
	 * Called only on failure, to build the challenge.
	 */
	protected abstract String getAuthenticationScheme();
}
