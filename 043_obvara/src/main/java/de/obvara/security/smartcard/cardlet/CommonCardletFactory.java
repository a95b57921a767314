/*
 * Supplies presentation defaults for cardlet factories: the label is the runtime class name, and
 * tip, description and toString all return it, so overriding getLabel changes all four; no icon
 * name is given.
 */
package de.obvara.security.smartcard.cardlet;

import de.obvara.tools.functor.IFunctorFactory;
import de.obvara.tools.presentation.IPresentationSupport;

public abstract class CommonCardletFactory implements IFunctorFactory, IPresentationSupport {

	@Override
	public String getDescription() {
		return getTip();
	}

	public String getIconName() {
		return null;
	}

	public String getLabel() {
		return getClass().getName();
	}

	public String getTip() {
		return getLabel();
	}

	@Override
	public String toString() {
		return getLabel();
	}

}
