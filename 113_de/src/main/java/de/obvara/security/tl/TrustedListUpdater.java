/*
 * Static access to the registered ITrustedListUpdater; unlike TrustedListManager there is no
 * fallback, so a ServiceNotFoundException reaches the caller.
 */
package de.obvara.security.tl;

import de.obvara.tools.component.SingletonProvider;
import de.obvara.tools.servicelocator.ServiceLocator;

@SingletonProvider
public class TrustedListUpdater {

	public static ITrustedListUpdater get() {
		return ServiceLocator.get().get(ITrustedListUpdater.class);
	}

}
