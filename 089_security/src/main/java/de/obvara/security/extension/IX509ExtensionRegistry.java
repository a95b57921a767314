package de.obvara.security.extension;

import de.obvara.security.extension.common.DefaultExtensionRegistry;
import de.obvara.tools.servicelocator.ServiceImplementation;

/**
 * The interface of an X509 extension handler registry.
 */
@ServiceImplementation(DefaultExtensionRegistry.class)
public interface IX509ExtensionRegistry {

	/**
	 * Lookup a extension handler for {@code oid} or {@code null} if lookup
	 * fails.
	 * 
	 * @param oid
	 * 
	 * @return An {@link IX509ExtensionHandler} implementation.
	 */
	public IX509ExtensionHandler lookupExtensionHandler(String oid);

	/**
	 * Register the given {@code extensionHandler} making it public for global
	 * access.
	 * 
	 * @param extensionHandler
	 */
	public void registerExtensionHandler(IX509ExtensionHandler extensionHandler);

	/**
	 * Unregister the given {@code extensionHandler} making it inaccessible for
	 * public access.
	 * 
	 * @param extensionHandler
	 */
	public void unregisterExtensionHandler(
			IX509ExtensionHandler extensionHandler);

}
