package de.obvara.tools.locator;

/**
 * An object that offers an {@link ILocatorFactory}, for example to resolve
 * names relative to itself.
 */
public interface ILocatorFactorySupport {

	/**
	 * The {@link ILocatorFactory} of this object.
	 * 
	 * @return The {@link ILocatorFactory}
	 */
	public ILocatorFactory getLocatorFactory();
}
