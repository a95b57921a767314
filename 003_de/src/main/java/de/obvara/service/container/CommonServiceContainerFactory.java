package de.obvara.service.container;

import de.obvara.tools.component.IInitializeable;
import de.obvara.tools.factory.CommonInstantiatingFactory;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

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

	/**
	 * A new container builds its parts (the listener of a ULS container, the server of a CXF
	 * container) once it is created, as one created from its element does.
	 */
	@Override
	protected void basicCreateInstanceInit(IServiceContainerContainer instance, IArgs args)
			throws ObjectCreationException {
		super.basicCreateInstanceInit(instance, args);
		if (instance instanceof IInitializeable) {
			((IInitializeable) instance).initializeAfterCreation();
		}
	}

	public Class<IServiceContainerContainer> getResultType() {
		return IServiceContainerContainer.class;
	}

}
