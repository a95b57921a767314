package de.obvara.aaa.resource;

import de.obvara.tools.servicelocator.ServiceImplementation;

import java.util.List;

/**
 * Without another registration, StandardResourceRegistry is used as the implementation.
 */
@ServiceImplementation(StandardResourceRegistry.class)
public interface IResourceRegistry {

	/**
	 * Return static resources, ie. resources that can be used independent from
	 * any concrete object instance.
	 *
	 * @return List of resources.
	 */
	public List<IResource> getResources();

	public void registerResource(IResource resource);

	public void unregisterResource(IResource resource);
}
