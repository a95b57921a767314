package de.obvara.tools.locator;

import java.io.IOException;

/**
 * An {@link ILocatorFactory} that asks a list of factories in turn and
 * returns the first locator that exists. If none exists, the locator of the
 * first factory is returned.
 */
public class LookupLocatorFactory implements ILocatorFactory {

	private final ILocatorFactory[] factories;

	public LookupLocatorFactory(ILocatorFactory... factories) {
		super();
		// The array is kept as passed, not copied; getFactories returns this same array.
		this.factories = factories;
	}

	@Override
	public ILocator createLocator(String location) throws IOException {
		ILocator first = null;
		IOException failure = null;
		for (ILocatorFactory factory : factories) {
			if (factory == null) {
				continue;
			}
			ILocator locator;
			try {
				// Factories are asked in array order, and the first existing locator wins.
				locator = factory.createLocator(location);
			} catch (IOException e) {
				if (failure == null) {
					failure = e;
				}
				continue;
			}
			if (locator == null) {
				continue;
			}
			if (locator.exists()) {
				return locator;
			}
			if (first == null) {
				first = locator;
			}
		}
		// The first IOException is thrown only if no factory produced any locator; with no
		// factories at all the result is null.
		if (first == null && failure != null) {
			throw failure;
		}
		return first;
	}

	public ILocatorFactory[] getFactories() {
		return factories;
	}
}
