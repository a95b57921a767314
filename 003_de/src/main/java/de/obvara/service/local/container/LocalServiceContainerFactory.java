/*
 * Plugs into the common container factory as its creation step: each call ignores the args and
 * builds a new LocalServiceContainer, which adds itself to the list that lookupContainer searches.
 */
package de.obvara.service.local.container;

import de.obvara.service.container.CommonServiceContainerFactory;
import de.obvara.service.container.IServiceContainerContainer;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

public class LocalServiceContainerFactory extends
		CommonServiceContainerFactory {

	public LocalServiceContainerFactory() {
		super();
	}

	@Override
	protected IServiceContainerContainer basicCreateInstance(IArgs args)
			throws ObjectCreationException {
		return new LocalServiceContainer();
	}

}
