package de.obvara.security.smartcard.card;

/**
 * Selects card terminals.
 */
public interface ICardTerminalFilter {

	/**
	 * Returns true for each terminal the caller should keep and use.
	 */
	public boolean accept(ICardTerminal cardTerminal);
}
