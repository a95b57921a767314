package de.obvara.security.smartcard.model;

import de.obvara.tools.servicelocator.ServiceImplementation;

/**
 * The outlet for general card product operations. Register and unregister
 * factories and retrieve all registered factories.
 * 
 */
@ServiceImplementation(StandardCardProductOutlet.class)
public interface ICardProductOutlet {

	/**
	 * Get all registered card factories.
	 * 
	 */
	public ICardProductFactory[] getCardProductFactories();

	/**
	 * Registration is keyed by the factory id, so a second factory with the same id competes for
	 * the same bean name.
	 */
	public void registerCardProductFactory(ICardProductFactory productFactory);

	public void unregisterCardProductFactory(ICardProductFactory productFactory);

}
