/*
 * Host of decorators that creates new ones, lists them, finds one by id, and adds or removes them.
 */
package de.obvara.service.container;

public interface IServiceContainerDecoratorHost {

	IServiceContainerDecorator<?> createServiceContainerDecorator();

	IServiceContainerDecorator<?>[] getServiceContainerDecorators();

	IServiceContainerDecorator<?> lookupServiceContainerDecorator(String id);

	void registerServiceContainerDecorator(IServiceContainerDecorator<?> decorator);

	void unregisterServiceContainerDecorator(IServiceContainerDecorator<?> decorator);
}
