package de.obvara.tools.locator;

/**
 * Selects the children of a directory {@link ILocator} by name.
 */
public interface ILocatorNameFilter {

	/**
	 * true if the child {@code name} of {@code parent} is accepted.
	 * 
	 * @param parent
	 * @param name
	 * @return true if the child is accepted
	 */
	public boolean accept(ILocator<?> parent, String name);
}
