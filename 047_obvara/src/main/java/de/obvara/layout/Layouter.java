/*
 * Defines the layouter contract: add a possibly forced component, close, expose the container,
 * undo the last add, reset.
 */
package de.obvara.layout;

import java.util.List;

public abstract class Layouter {

	public abstract List add(ILayoutComponent component, boolean force);

	public abstract List close();

	public abstract ILayoutContainer getLayoutContainer();

	public abstract void removeLast();

	protected void reset() {
		// sub classes may reset
	}
}
