package de.obvara.security.smartcard.cardterminal;

import de.obvara.security.smartcard.model.ICardApplication;

/**
 * Reads the extended state (vendor, versions, features) of a card terminal.
 */
public interface ICardTerminalStateApplication extends ICardApplication {

	/**
	 * The state as read from the terminal through this application.
	 */
	public CardTerminalState getCardTerminalState();
}
