package de.obvara.tools.ssl;

import de.obvara.tools.servicelocator.ServiceLocator;

/**
 * Access to the application wide {@link ISslContextProvider}: the one
 * registered with the {@link ServiceLocator}, otherwise a
 * {@link ConfigurableSslContextProvider} with the application wide key and
 * trust managers.
 */
public class SslContextProvider {

	public static ISslContextProvider get() {
		ISslContextProvider result = ServiceLocator.get().lookup(
				ISslContextProvider.class);
		// Without registration each call gives a new provider, so changes made to it do not reach
		// other callers.
		return result == null ? new ConfigurableSslContextProvider() : result;
	}

	public static void set(ISslContextProvider provider) {
		ServiceLocator.get().put(ISslContextProvider.class, provider);
	}

	private SslContextProvider() {
		super();
	}
}
