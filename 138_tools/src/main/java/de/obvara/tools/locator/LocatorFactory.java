package de.obvara.tools.locator;

/**
 * Holds the application wide {@link ILocatorFactory}, by default a
 * {@link SchemeBasedLocatorFactory} for files, class path resources and
 * URLs.
 */
public class LocatorFactory {

	private static ILocatorFactory ACTIVE;

	/**
	 * Created on first use. After set(null), the next get() creates a fresh default factory.
	 */
	public static synchronized ILocatorFactory get() {
		if (ACTIVE == null) {
			ACTIVE = SchemeBasedLocatorFactory.createDefault();
		}
		return ACTIVE;
	}

	public static synchronized void set(ILocatorFactory factory) {
		ACTIVE = factory;
	}

	private LocatorFactory() {
		super();
	}
}
