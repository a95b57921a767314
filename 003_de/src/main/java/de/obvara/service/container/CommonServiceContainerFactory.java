package de.obvara.service.container;

import de.obvara.tools.factory.CommonInstantiatingFactory;

/**
 * A base implementation for {@link IServiceContainerContainer} factories.
 * 
 */
public abstract class CommonServiceContainerFactory
		extends
			CommonInstantiatingFactory<IServiceContainerContainer> {

	/**
	 * Every product of this factory is typed as IServiceContainerContainer.
	 */
	protected CommonServiceContainerFactory() {
		super();
	}

	public Class<IServiceContainerContainer> getResultType() {
		return IServiceContainerContainer.class;
	}

}
