package de.obvara.security.app.crypt.symmetric.common;

import de.obvara.tools.servicelocator.ServiceImplementation;

import java.util.List;

/**
 * A central registry for all {@link ISymmetricCryptHandler} implementations.
 */
@ServiceImplementation(value = DefaultSymmetricCryptHandlerRegistry.class)
public interface ISymmetricCryptHandlerRegistry {

	/**
	 * A list of all registered handlers.
	 */
	List<ISymmetricCryptHandler> getHandlers();

	/**
	 * The {@link ISymmetricCryptHandler} with the requested algorithm OID or
	 * name, or <code>null</code>.
	 * 
	 * @param name
	 *            The requested algorithm OID or name
	 * 
	 * @return The Crypto Handler with the requested algorithm OID or algorithm
	 *         name matching exactly OID or name, <code>null</code> otherwise
	 */
	ISymmetricCryptHandler lookupHandler(String name);

	/**
	 * Register the handler in the registry.
	 */
	void registerHandler(ISymmetricCryptHandler handler);

	/**
	 * Remove the handler from the registry.
	 */
	void unregisterHandler(ISymmetricCryptHandler handler);
}
