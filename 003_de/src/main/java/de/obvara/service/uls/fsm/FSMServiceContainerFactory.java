/*
 * Creates FSMServiceContainer instances for the common container factory, ignoring the supplied
 * arguments.
 */
package de.obvara.service.uls.fsm;

import de.obvara.service.container.CommonServiceContainerFactory;
import de.obvara.service.container.IServiceContainerContainer;
import de.obvara.tools.functor.IArgs;

/**
 * A factory for {@link FSMServiceContainer} instances.
 * 
 */
public class FSMServiceContainerFactory extends CommonServiceContainerFactory {

	@Override
	protected IServiceContainerContainer basicCreateInstance(IArgs args) {
		// Each call returns a new container built by its no-argument constructor.
		return new FSMServiceContainer();
	}

}
