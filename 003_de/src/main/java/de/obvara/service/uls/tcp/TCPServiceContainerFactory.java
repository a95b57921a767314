package de.obvara.service.uls.tcp;

import de.obvara.service.container.CommonServiceContainerFactory;
import de.obvara.service.container.IServiceContainerContainer;
import de.obvara.tools.functor.IArgs;

/**
 * Ignores the configuration arguments; every instance starts as a plain TCPServiceContainer.
 */
public class TCPServiceContainerFactory extends CommonServiceContainerFactory {
	@Override
	protected IServiceContainerContainer basicCreateInstance(IArgs configuration) {
		return new TCPServiceContainer();
	}
}
