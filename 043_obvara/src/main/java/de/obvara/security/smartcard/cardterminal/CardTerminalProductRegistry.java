/*
 * Static access point for the terminal product registry: each get call looks the
 * ICardTerminalProductRegistry up in the global ServiceLocator. The private constructor keeps the
 * class from being instantiated.
 */
package de.obvara.security.smartcard.cardterminal;

import de.obvara.tools.component.SingletonProvider;
import de.obvara.tools.servicelocator.ServiceLocator;

@SingletonProvider
public class CardTerminalProductRegistry {
	/**
	 * @return the default {@link ICardTerminalProductRegistry} installed in the
	 *         servicelocator
	 */
	public static ICardTerminalProductRegistry get() {
		return ServiceLocator.get().get(ICardTerminalProductRegistry.class);
	}

	private CardTerminalProductRegistry() {
	}
}
