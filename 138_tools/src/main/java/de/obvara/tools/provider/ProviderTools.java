package de.obvara.tools.provider;

import java.util.Iterator;
import java.util.ServiceLoader;

/**
 * Finds the providers of a service interface (see {@link ServiceLoader}: files
 * META-INF/services/(interface name) on the class path).
 */
public class ProviderTools {

	/**
	 * The providers of <code>type</code>, loaded with the context class loader.
	 */
	public static <T> Iterator<T> providers(Class<T> type) {
		// The context class loader can be null; the type's own loader is used then.
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		if (loader == null) {
			loader = type.getClassLoader();
		}
		// The iterator is lazy: providers are loaded and created as it advances, and a bad entry
		// throws ServiceConfigurationError at that point.
		return ServiceLoader.load(type, loader).iterator();
	}

	private ProviderTools() {
	}

}
