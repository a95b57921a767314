package de.obvara.security.certificate.trustrepository;

import de.obvara.tools.component.SingletonProvider;
import de.obvara.tools.servicelocator.ServiceLocator;

/**
 * A static access to the singleton managed {@link ITrustRepository}. The
 * underlying instance is managed via the {@link ServiceLocator} and can be
 * exchanged there to achieve a different behavior.
 */
@SingletonProvider
public class TrustRepository {

	/**
	 * A convenience method to get the currently active trust repository.
	 * 
	 * @return The active trust repository.
	 */
	public static ITrustRepository get() {
		// Looks up the current instance on each call, so a replacement registered in the service
		// locator takes effect without caching here.
		return ServiceLocator.get().get(
				ITrustRepository.class);
	}

}
