package de.obvara.tools.locator;

import java.io.IOException;

/**
 * Creates {@link ILocator} instances from location strings (paths, URLs,
 * names).
 */
public interface ILocatorFactory {

	/**
	 * The {@link ILocator} for {@code location}. The resource need not
	 * exist.
	 * 
	 * @param location
	 * @return The {@link ILocator}
	 * @throws IOException
	 */
	public ILocator createLocator(String location) throws IOException;
}
