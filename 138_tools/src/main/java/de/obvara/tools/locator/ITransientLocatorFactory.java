package de.obvara.tools.locator;

import java.io.IOException;

/**
 * Creates temporary {@link ILocator} instances, for example to hold a
 * modified copy of a document before it is saved.
 */
public interface ITransientLocatorFactory {

	/**
	 * A new temporary {@link ILocator} modelled on {@code locator} (name,
	 * expected size).
	 * 
	 * @param locator
	 * @return A new temporary {@link ILocator}
	 * @throws IOException
	 */
	public ILocator createLocator(ILocator locator) throws IOException;
}
