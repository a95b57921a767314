/*
 * Static access point that looks up the registered ICardProductOutlet through the service locator
 * on each call.
 */
package de.obvara.security.smartcard.model;

import de.obvara.tools.component.SingletonProvider;
import de.obvara.tools.servicelocator.ServiceLocator;

@SingletonProvider
public class CardProductOutlet {

	public static ICardProductOutlet get() {
		return ServiceLocator.get().get(ICardProductOutlet.class);
	}

	private CardProductOutlet() {
	}

}
