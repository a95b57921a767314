package de.obvara.security.smartcard.cardterminal;

import de.obvara.tools.servicelocator.ServiceImplementation;

import java.util.List;

/**
 * The known card terminal products, in the order they are asked.
 */
@ServiceImplementation(DefaultCardTerminalProductRegistry.class)
public interface ICardTerminalProductRegistry {

	/**
	 * Order is significant: products are asked in list order. The default implementation returns a
	 * copy.
	 */
	public List<ICardTerminalProduct> getCardTerminalProducts();
}
