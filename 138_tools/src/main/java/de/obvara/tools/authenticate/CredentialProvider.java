package de.obvara.tools.authenticate;

import de.obvara.tools.servicelocator.ServiceLocator;

/**
 * Access to the {@link ICredentialProvider} of the application, registered with the service
 * locator.
 */
public final class CredentialProvider {

	/**
	 * The credential provider of the application.
	 */
	public static ICredentialProvider get() {
		// Resolved on every call rather than kept here. The annotation on ICredentialProvider
		// names CompositeCredentialProvider for when nothing else is registered.
		return ServiceLocator.get().get(ICredentialProvider.class);
	}

	private CredentialProvider() {
		super();
	}
}
