package de.obvara.tools.ssl;

import de.obvara.tools.servicelocator.ServiceLocator;

/**
 * Access to the application wide {@link ITrustManagerProvider}: the one
 * registered with the {@link ServiceLocator}, otherwise one that gives the
 * platform default trust managers.
 */
public class TrustManagerProvider {

	/**
	 * Gives null, which stands for the platform default trust managers, as with a null argument to
	 * SSLContext.init.
	 */
	private static final ITrustManagerProvider DEFAULT = () -> null;

	public static ITrustManagerProvider get() {
		ITrustManagerProvider result = ServiceLocator.get().lookup(
				ITrustManagerProvider.class);
		// Looked up on every call, so a provider set later takes effect at once.
		return result == null ? DEFAULT : result;
	}

	public static void set(ITrustManagerProvider provider) {
		ServiceLocator.get().put(ITrustManagerProvider.class, provider);
	}

	private TrustManagerProvider() {
		super();
	}
}
