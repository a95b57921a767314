package de.obvara.aaa.authenticate.api;

import de.obvara.tools.component.SingletonProvider;
import de.obvara.tools.servicelocator.ServiceLocator;

/**
 * Access to the {@link ICredentialProvider} registered with the service locator.
 */
@SingletonProvider
public final class CredentialProvider {

	/**
	 * Return the singleton {@link ICredentialProvider}.
	 */
	public static ICredentialProvider get() {
		// Each call asks the service locator; without another registration this yields a
		// BasicCredentialProvider.
		return ServiceLocator.get().get(ICredentialProvider.class);
	}

	private CredentialProvider() {
		super();
	}

}
