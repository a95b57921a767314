/*
 * Behavior that carries a decorator object of type T, exposed through a getter and setter.
 */
package de.obvara.service.container;

import de.obvara.service.api.IDecorator;

public interface IServiceContainerDecorator<T extends IDecorator> extends
		IServiceContainerBehavior {

	T getDecorator();

	void setDecorator(IDecorator decorator);

}
