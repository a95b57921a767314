package de.obvara.tools.locator;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * An {@link ILocatorFactory} that selects the factory by the scheme of the
 * location ("file:", "classpath:", "http:", ...). Locations without scheme
 * (and Windows paths like "C:\dir") go to the default factory.
 */
public class SchemeBasedLocatorFactory implements ILocatorFactory {

	/**
	 * A factory for file paths (the default), "file:", "classpath:",
	 * "http:", "https:", "jar:" and "ftp:" locations.
	 * 
	 * @return A new {@link SchemeBasedLocatorFactory}
	 */
	public static SchemeBasedLocatorFactory createDefault() {
		// Locations without a registered scheme fall back to a file locator.
		SchemeBasedLocatorFactory result = new SchemeBasedLocatorFactory(
				new FileLocatorFactory());
		result.registerLocatorFactory("file", new FileLocatorFactory()); //$NON-NLS-1$
		result.registerLocatorFactory(ClassLoaderResourceLocatorFactory.SCHEME,
				new ClassLoaderResourceLocatorFactory(null));
		// One instance serves all URL schemes.
		URLLocatorFactory urlFactory = new URLLocatorFactory();
		result.registerLocatorFactory("http", urlFactory); //$NON-NLS-1$
		result.registerLocatorFactory("https", urlFactory); //$NON-NLS-1$
		result.registerLocatorFactory("jar", urlFactory); //$NON-NLS-1$
		result.registerLocatorFactory("ftp", urlFactory); //$NON-NLS-1$
		return result;
	}

	private final Map<String, ILocatorFactory> factories = new HashMap<>();

	private ILocatorFactory defaultFactory;

	public SchemeBasedLocatorFactory(ILocatorFactory defaultFactory) {
		super();
		this.defaultFactory = defaultFactory;
	}

	@Override
	public ILocator createLocator(String location) throws IOException {
		if (location == null) {
			return null;
		}
		// An unknown scheme falls back to the default factory, just like a location with no
		// scheme.
		String scheme = getScheme(location);
		ILocatorFactory factory = null;
		if (scheme != null) {
			factory = lookupLocatorFactory(scheme);
		}
		if (factory == null) {
			factory = getDefaultFactory();
		}
		if (factory == null) {
			// This is reached only when no default factory is set.
			throw new IOException("no locator factory for '" + location + "'"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return factory.createLocator(location);
	}

	public ILocatorFactory getDefaultFactory() {
		return defaultFactory;
	}

	/**
	 * The scheme of {@code location}, null if it has none. A single letter
	 * is taken as a Windows drive, not as a scheme.
	 * 
	 * @param location
	 * @return The scheme or null
	 */
	protected String getScheme(String location) {
		int colon = location.indexOf(':');
		// A colon at index 0 or 1 gives no scheme, so "C:\dir" (colon at 1) is treated as a path,
		// while "ab:x" yields "ab".
		if (colon < 2) {
			return null;
		}
		String scheme = location.substring(0, colon);
		for (int i = 0; i < scheme.length(); i++) {
			char c = scheme.charAt(i);
			// Any other character means the colon is not ending a scheme; for example "/tmp/a:b"
			// gives null because of the '/'.
			if (!(Character.isLetterOrDigit(c) || c == '+' || c == '-' || c == '.')) {
				return null;
			}
		}
		// Lowercased so that "HTTP:" finds the factory registered as "http".
		return scheme.toLowerCase();
	}

	public synchronized ILocatorFactory lookupLocatorFactory(String scheme) {
		// Schemes are stored and looked up lowercased, so registration is case-insensitive.
		return factories.get(scheme.toLowerCase());
	}

	public synchronized void registerLocatorFactory(String scheme,
			ILocatorFactory factory) {
		factories.put(scheme.toLowerCase(), factory);
	}

	public void setDefaultFactory(ILocatorFactory defaultFactory) {
		this.defaultFactory = defaultFactory;
	}

	public synchronized void unregisterLocatorFactory(String scheme) {
		factories.remove(scheme.toLowerCase());
	}
}
