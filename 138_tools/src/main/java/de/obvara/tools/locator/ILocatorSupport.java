package de.obvara.tools.locator;

/**
 * An object that is backed by an {@link ILocator}.
 */
public interface ILocatorSupport {

	/**
	 * The {@link ILocator} of this object.
	 * 
	 * @return The {@link ILocator} of this object.
	 */
	public ILocator getLocator();
}
