package de.obvara.security.smartcard.card;

import de.obvara.security.smartcard.card.standard.StandardCardSystem;
import de.obvara.security.smartcard.pcsc.PCSCException;
import de.obvara.tools.component.SingletonProvider;
import de.obvara.tools.servicelocator.ServiceLocator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Access to the default {@link ICardSystem}.
 */
@SingletonProvider
public class CardSystem {

	private static final Logger Log = LoggerFactory.getLogger(CardSystem.class);

	private static ICardSystem defaultSystem;

	/**
	 * The card system installed in the service locator, else the shared
	 * {@link StandardCardSystem} on the default PC/SC context. Without PC/SC the standard system
	 * simply has no terminals.
	 */
	public static ICardSystem get() {
		// A system from the service locator always takes precedence and is not cached here, so
		// replacing it takes effect on the next call.
		ICardSystem result = ServiceLocator.get().lookup(ICardSystem.class);
		if (result != null) {
			return result;
		}
		// The class lock ensures that at most one default StandardCardSystem is ever created.
		synchronized (CardSystem.class) {
			if (defaultSystem == null) {
				try {
					defaultSystem = new StandardCardSystem();
				} catch (PCSCException e) {
					Log.info("no PC/SC context ({})", e.getMessage()); //$NON-NLS-1$
					// The system without PC/SC is cached too, so later calls do not try to get a
					// context again.
					defaultSystem = new StandardCardSystem(null);
				}
			}
			return defaultSystem;
		}
	}

	private CardSystem() {
	}
}
