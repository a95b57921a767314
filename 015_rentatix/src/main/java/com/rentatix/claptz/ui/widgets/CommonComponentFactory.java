/*
 * Base for component factories: the instance hook of CommonInstantiatingFactory is routed to
 * basicCreateComponent, which each subclass implements, and the result type is fixed to
 * IComponent.
 */
package com.rentatix.claptz.ui.widgets;

import de.obvara.tools.factory.CommonInstantiatingFactory;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

public abstract class CommonComponentFactory extends
		CommonInstantiatingFactory<IComponent> implements IComponentFactory {

	public CommonComponentFactory() {
		super();
	}

	/**
	 * Subclasses return the new component; the arguments arrive unchanged from
	 * basicCreateInstance.
	 */
	abstract protected IComponent basicCreateComponent(IArgs args);

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * de.obvara.tools.factory.CommonInstantiatingFactory#basicCreateInstance
	 * (de.obvara.tools.functor.IArgs)
	 */
	@Override
	protected IComponent basicCreateInstance(IArgs args)
			throws ObjectCreationException {
		return basicCreateComponent(args);
	}

	@Override
	public Class<IComponent> getResultType() {
		return IComponent.class;
	}

}
