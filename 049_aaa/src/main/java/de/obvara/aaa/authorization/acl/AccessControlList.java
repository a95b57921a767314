package de.obvara.aaa.authorization.acl;

import de.obvara.aaa.resource.IResource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A collection of {@link AccessControlEntry} objects for an
 * {@link IResource} as basic building blocks for a {@link AclAuthorization}.
 * 
 */
public class AccessControlList {

	private final IResource resource;

	/**
	 * Entries are kept in insertion order, which decides which grant is found first.
	 */
	private final List<AccessControlEntry> entries = new ArrayList<>();

	/**
	 * Create a new instance for a {@link IResource}.
	 * 
	 * @param resource
	 */
	public AccessControlList(IResource resource) {
		this.resource = resource;
	}

	public void addAccessControlEntry(AccessControlEntry entry) {
		entries.add(entry);
	}

	public List<AccessControlEntry> getEntries() {
		// Read-only view; entries can only be added through addAccessControlEntry.
		return Collections.unmodifiableList(entries);
	}

	public IResource getResource() {
		return resource;
	}

}
