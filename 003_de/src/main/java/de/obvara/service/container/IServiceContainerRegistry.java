/*
 * Registry of service containers that lists them all, finds one by id, and adds or removes
 * entries.
 */
package de.obvara.service.container;

public interface IServiceContainerRegistry {

	IServiceContainerContainer[] getServiceContainers();

	IServiceContainerContainer lookupServiceContainer(String id);

	void registerServiceContainer(IServiceContainerContainer serviceContainer);

	void unregisterServiceContainer(IServiceContainerContainer serviceContainer);
}
