package de.obvara.tools.ssl;

import de.obvara.tools.servicelocator.ServiceLocator;

/**
 * Access to the application wide {@link IKeyManagerProvider}: the one
 * registered with the {@link ServiceLocator}, otherwise one that gives the
 * platform default key managers.
 */
public class KeyManagerProvider {

	/**
	 * Returns null, which makes SSLContext.init use the platform default key managers.
	 */
	private static final IKeyManagerProvider DEFAULT = () -> null;

	public static IKeyManagerProvider get() {
		IKeyManagerProvider result = ServiceLocator.get().lookup(
				IKeyManagerProvider.class);
		// An unregistered provider falls back to the platform default.
		return result == null ? DEFAULT : result;
	}

	public static void set(IKeyManagerProvider provider) {
		ServiceLocator.get().put(IKeyManagerProvider.class, provider);
	}

	private KeyManagerProvider() {
		super();
	}
}
