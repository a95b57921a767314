package de.obvara.aaa.authorization.api;

import de.obvara.tools.component.SingletonProvider;
import de.obvara.tools.servicelocator.ServiceLocator;

@SingletonProvider
public final class AuthorizationStrategy {

	/**
	 * Return the singleton {@link IAuthorizationStrategy}.
	 *
	 * @return The singleton {@link IAuthorizationStrategy}.
	 */
	public static IAuthorizationStrategy get() {
		// Resolved through the service locator on every call; without a registered implementation
		// the ServiceImplementation default on the interface points to GrantAuthorization.
		return ServiceLocator.get().get(IAuthorizationStrategy.class);
	}

	private AuthorizationStrategy() {
		super();
	}

}
