package de.obvara.tools.authenticate;

import de.obvara.tools.servicelocator.ServiceLocator;

/**
 * Access to the {@link IPasswordProvider} of the application, registered with the service
 * locator.
 */
public final class PasswordProvider {

	/**
	 * The password provider of the application, null if none is registered.
	 */
	public static IPasswordProvider get() {
		// Looked up on each call, so a provider registered later is still found.
		return ServiceLocator.get().lookup(IPasswordProvider.class);
	}

	/**
	 * Only static access; no instances.
	 */
	private PasswordProvider() {
		super();
	}
}
