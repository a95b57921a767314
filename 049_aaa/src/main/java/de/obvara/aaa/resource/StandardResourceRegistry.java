/*
 * Holds registered resources in a list in registration order; registering twice keeps both
 * entries, and unregistering removes the first equal one.
 */
package de.obvara.aaa.resource;

import java.util.ArrayList;
import java.util.List;

public class StandardResourceRegistry implements IResourceRegistry {

	private List<IResource> resources = new ArrayList<IResource>();

	@Override
	public List<IResource> getResources() {
		// Returns the internal list itself, not a copy.
		return resources;
	}

	@Override
	public void registerResource(IResource resource) {
		resources.add(resource);
	}

	@Override
	public void unregisterResource(IResource resource) {
		resources.remove(resource);
	}

}
