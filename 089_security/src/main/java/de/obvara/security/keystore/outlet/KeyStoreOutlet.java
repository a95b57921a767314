package de.obvara.security.keystore.outlet;

import de.obvara.tools.component.SingletonProvider;
import de.obvara.tools.servicelocator.ServiceLocator;

/**
 * Frontend to lookup the outlet for key store files.
 * 
 */
@SingletonProvider
public class KeyStoreOutlet {

	/**
	 * Returns whatever implementation the service locator registers for IKeyStoreOutlet.
	 */
	public static IKeyStoreOutlet get() {
		return ServiceLocator.get().get(
				IKeyStoreOutlet.class);
	}
}
