/*
 * Turns a locator into an IKeyStore; the annotation binds DefaultKeyStoreFactory as this service's
 * implementation.
 */
package de.obvara.security.certificate.provider.keystore;

import de.obvara.tools.locator.ILocator;
import de.obvara.tools.servicelocator.ServiceImplementation;

import java.io.IOException;

@ServiceImplementation(value = DefaultKeyStoreFactory.class)
public interface IKeyStoreFactory {

	/**
	 * May return null, as the default implementation does for a null locator.
	 */
	public IKeyStore create(ILocator locator) throws IOException;

}
