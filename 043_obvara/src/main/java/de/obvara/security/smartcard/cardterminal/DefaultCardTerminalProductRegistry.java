package de.obvara.security.smartcard.cardterminal;

import java.util.ArrayList;
import java.util.List;

/**
 * The default {@link ICardTerminalProductRegistry}: the specific products known to the library,
 * in the order they are asked. Terminals none accepts get the standard product.
 */
public class DefaultCardTerminalProductRegistry implements
		ICardTerminalProductRegistry {

	/**
	 * Order matters: products are asked in list order, and the built-in one is first. Guarded by
	 * this.
	 */
	private final List<ICardTerminalProduct> products = new ArrayList<ICardTerminalProduct>();

	public DefaultCardTerminalProductRegistry() {
		ReinerSct reinerSct = new ReinerSct();
		reinerSct.setId("reinerSct"); //$NON-NLS-1$
		products.add(reinerSct);
	}

	public synchronized void addCardTerminalProduct(ICardTerminalProduct product) {
		products.add(product);
	}

	@Override
	public synchronized List<ICardTerminalProduct> getCardTerminalProducts() {
		// A copy, so callers iterate without the lock and cannot change the registry.
		return new ArrayList<ICardTerminalProduct>(products);
	}

	public synchronized void removeCardTerminalProduct(ICardTerminalProduct product) {
		// Removes the first equal entry only; an unknown product is ignored.
		products.remove(product);
	}
}
