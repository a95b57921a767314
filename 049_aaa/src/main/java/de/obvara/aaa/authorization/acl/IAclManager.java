package de.obvara.aaa.authorization.acl;

import de.obvara.aaa.resource.IResource;

/**
 * Access to an {@link AccessControlList}.
 * <p>
 * Used by {@link AclAuthorization} to provide rule information.
 * 
 * 
 */
public interface IAclManager {

	/**
	 * Implementations used by AclAuthorization must return a list, not null, for any resource.
	 */
	public AccessControlList getAccessControlList(IResource resource);
}
