package de.obvara.aaa.authorization.impl;

import de.obvara.aaa.authorization.api.AuthorizationException;
import de.obvara.aaa.resource.IOperation;
import de.obvara.aaa.resource.IResource;

/**
 * Grant all access (the default).
 *
 */
public class GrantAuthorization extends CommonAuthorizationStrategy {

	@Override
	protected void hookCheckAccess(IResource resource, IOperation operation) throws AuthorizationException {
		// nothing to be done, allow all
	}

}
