/*
 * Static access point that looks up the IKeyStoreFactory implementation from the ServiceLocator on
 * each call; instances cannot be created.
 */
package de.obvara.security.certificate.provider.keystore;

import de.obvara.tools.component.SingletonProvider;
import de.obvara.tools.servicelocator.ServiceLocator;

@SingletonProvider
public class KeyStoreFactory {

	public static IKeyStoreFactory get() {
		return ServiceLocator.get().get(
				IKeyStoreFactory.class);
	}

	private KeyStoreFactory() {
		super();
	}

}
