package de.obvara.security.app.crypt.symmetric.common;

import de.obvara.tools.component.SingletonProvider;
import de.obvara.tools.servicelocator.ServiceLocator;

/**
 * A registry for {@link ISymmetricCryptHandler} instances.
 */
@SingletonProvider
public class SymmetricCryptHandlerRegistry {

	/**
	 * Convenience method to access the registry via the service locator.
	 * 
	 * @see ServiceLocator#get()
	 */
	public static ISymmetricCryptHandlerRegistry get() {
		// Each call asks the service locator; the interface names
		// DefaultSymmetricCryptHandlerRegistry as its implementation.
		return ServiceLocator.get().get(ISymmetricCryptHandlerRegistry.class);
	}

	protected SymmetricCryptHandlerRegistry() {
		super();
	}

}
