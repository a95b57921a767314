package de.obvara.aaa.authorization.acl;

import de.obvara.aaa.resource.IResource;

import java.util.HashMap;
import java.util.Map;

/**
 * A very simple implementation of an {@link IAclManager}.
 * 
 * This implementation keeps its {@link AccessControlList} instance in nothing
 * than just a HashMap.
 * 
 */
public class SimpleAclManager implements IAclManager {

	/**
	 * Keyed by resource equality, so equal resources share one list; the map is not synchronized.
	 */
	private Map<IResource, AccessControlList> acls = new HashMap<>();

	@Override
	public AccessControlList getAccessControlList(final IResource resource) {
		// Creates and keeps an empty list for an unknown resource, so lookups never return null.
		return acls.computeIfAbsent(resource, ignore -> new AccessControlList(resource));
	}

}
