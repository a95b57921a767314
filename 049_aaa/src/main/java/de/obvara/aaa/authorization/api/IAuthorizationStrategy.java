package de.obvara.aaa.authorization.api;

import de.obvara.aaa.authorization.impl.GrantAuthorization;
import de.obvara.aaa.resource.IOperation;
import de.obvara.aaa.resource.IResource;
import de.obvara.tools.servicelocator.ServiceImplementation;

/**
 * The default implementation grants everything, so access is only restricted once another strategy
 * is registered.
 */
@ServiceImplementation(GrantAuthorization.class)
public interface IAuthorizationStrategy {

	/**
	 * Checks if access to the <em>resource</em> by the calling principal is
	 * granted or not.
	 * <p>
	 * This returns silently if the access is granted. If access is denied by
	 * authorization or the the authorization could not be determined a
	 * {@link AuthorizationException} is thrown.
	 *
	 * @param resource
	 *            The resource to be checked for authorization to be done.
	 * @param operation
	 *            The operation resource to be checked for authorization to be
	 *            done.
	 *
	 * @throws AuthorizationException
	 *             Access denied or not detectable.
	 */
	public void checkAccess(IResource resource, IOperation operation) throws AuthorizationException;
}
