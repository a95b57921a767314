/*
 * Grants access only when AuthenticationProvider supplies an authentication that reports itself
 * authenticated; the resource and operation are not consulted.
 */
package de.obvara.aaa.authorization.impl;

import de.obvara.aaa.authenticate.api.AuthenticationProvider;
import de.obvara.aaa.authenticate.api.IAuthentication;
import de.obvara.aaa.authorization.api.AccessDenied;
import de.obvara.aaa.authorization.api.AuthorizationException;
import de.obvara.aaa.resource.IOperation;
import de.obvara.aaa.resource.IResource;

/**
 * The authorization layer for authorization of
 * {@link AuthenticationProvider#getAuthentication()}.
 *
 */
public class AuthenticatedAuthorization extends CommonAuthorizationStrategy {

	@Override
	protected void hookCheckAccess(IResource resource, IOperation operation) throws AuthorizationException {
		IAuthentication tmpAuthentication = AuthenticationProvider.get().getAuthentication();
		// A missing (null) authentication is treated like an unauthenticated one: both throw
		// AccessDenied, which the base class reports as a failed check.
		if (tmpAuthentication != null && tmpAuthentication.isAuthenticated()) {
			// access granted
			return;
		} else {
			throw new AccessDenied();
		}
	}

}
