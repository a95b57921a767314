package de.obvara.security.smartcard.card;

/**
 * Selects cards.
 */
public interface ICardFilter {

	/**
	 * Returns true for each card the caller should keep and use.
	 */
	public boolean accept(ICard card);
}
