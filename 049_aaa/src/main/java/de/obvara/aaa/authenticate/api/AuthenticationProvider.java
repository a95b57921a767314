package de.obvara.aaa.authenticate.api;

import de.obvara.tools.component.SingletonProvider;
import de.obvara.tools.servicelocator.ServiceLocator;

/**
 * Access to the {@link IAuthenticationProvider} registered with the service locator.
 */
@SingletonProvider
public final class AuthenticationProvider {

	/**
	 * Return the singleton {@link IAuthenticationProvider}.
	 *
	 * @return The singleton {@link IAuthenticationProvider}.
	 */
	public static IAuthenticationProvider get() {
		// Not cached here; each call asks the service locator, which decides which instance comes
		// back.
		return ServiceLocator.get().get(IAuthenticationProvider.class);
	}

	private AuthenticationProvider() {
		super();
	}

}
