package de.obvara.tools.functor.common;

import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.functor.IFunctor;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;

/**
 * Base for functors configured from an infoset element.
 */
public abstract class ConfigurableFunctor implements IFunctor<Object>, IElementConfigurable {

	private IElement element;

	protected ConfigurableFunctor() {
		super();
	}

	@Override
	public void configure(IElement element) throws ConfigurationException {
		// Only stores the element; reading settings from it is left to subclasses.
		this.element = element;
	}

	/**
	 * The element this functor was configured from, <code>null</code> if none.
	 */
	public IElement getElement() {
		// Null until configure has been called.
		return element;
	}

}
