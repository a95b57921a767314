package de.obvara.tools.locator;

import java.io.IOException;

/**
 * A base for {@link ILocatorFactory} implementations; subclasses create the
 * locator in {@link #basicCreateLocator(String)}.
 */
public abstract class CommonLocatorFactory implements ILocatorFactory {

	protected CommonLocatorFactory() {
		super();
	}

	protected abstract ILocator basicCreateLocator(String location)
			throws IOException;

	@Override
	public ILocator createLocator(String location) throws IOException {
		// A null location gives null, so basicCreateLocator never receives null.
		if (location == null) {
			return null;
		}
		return basicCreateLocator(location);
	}
}
