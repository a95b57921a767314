/*
 * Refuses every check by throwing AccessDenied from the decision hook, so the base class publishes
 * a failed observation and rethrows it.
 */
package de.obvara.aaa.authorization.impl;

import de.obvara.aaa.authorization.api.AccessDenied;
import de.obvara.aaa.authorization.api.AuthorizationException;
import de.obvara.aaa.resource.IOperation;
import de.obvara.aaa.resource.IResource;

/**
 * Deny all access.
 *
 */
public class DenyAuthorization extends CommonAuthorizationStrategy {

	@Override
	protected void hookCheckAccess(IResource resource, IOperation operation) throws AuthorizationException {
		throw new AccessDenied();
	}

}
