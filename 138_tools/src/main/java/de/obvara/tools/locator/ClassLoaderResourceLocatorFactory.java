package de.obvara.tools.locator;

import java.io.IOException;

/**
 * Creates {@link ClassLoaderResourceLocator} instances for resource paths,
 * with or without a leading "classpath:".
 */
public class ClassLoaderResourceLocatorFactory extends CommonLocatorFactory {

	public static final String SCHEME = "classpath"; //$NON-NLS-1$

	private final ClassLoader classLoader;

	public ClassLoaderResourceLocatorFactory(ClassLoader classLoader) {
		super();
		this.classLoader = classLoader;
	}

	@Override
	protected ILocator basicCreateLocator(String location) throws IOException {
		String path = location;
		// Strips the scheme: "classpath:conf/a.xml" becomes "conf/a.xml". Locations without the
		// scheme are used as they are.
		if (path.startsWith(SCHEME + ":")) { //$NON-NLS-1$
			path = path.substring(SCHEME.length() + 1);
		}
		ClassLoader tempClassLoader = classLoader;
		// Without a configured loader, the context class loader is read on each call, so it can
		// differ between threads.
		if (tempClassLoader == null) {
			tempClassLoader = Thread.currentThread().getContextClassLoader();
		}
		return new ClassLoaderResourceLocator(tempClassLoader, path);
	}

	public ClassLoader getClassLoader() {
		return classLoader;
	}
}
