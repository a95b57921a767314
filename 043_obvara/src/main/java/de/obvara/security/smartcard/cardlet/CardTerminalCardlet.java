/*
 * Binds the card-system cardlet to one card terminal: setting a terminal also sets its card
 * system. The terminal supplies the card, the card context text and a name used for a terminal
 * check.
 */
package de.obvara.security.smartcard.cardlet;

import de.obvara.security.smartcard.card.ICard;
import de.obvara.security.smartcard.card.ICardTerminal;

public abstract class CardTerminalCardlet<R> extends
		CardSystemCardlet<R> {
	private ICardTerminal cardTerminal;

	protected CardTerminalCardlet() {
		super();
	}

	protected CardTerminalCardlet(ICardTerminal cardTerminal) {
		super(cardTerminal.getCardSystem());
		this.cardTerminal = cardTerminal;
	}

	@Override
	protected Object basicGetCardContext() {
		if (cardTerminal == null) {
			return "no card terminal";
		}
		return cardTerminal.getName();
	}

	/**
	 * Returns null instead of failing when no terminal is set.
	 */
	public ICard getCard() {
		if (cardTerminal == null) {
			return null;
		}
		return cardTerminal.getCard();
	}

	/**
	 * @return the cardTerminal
	 */
	public ICardTerminal getCardTerminal() {
		return cardTerminal;
	}

	public String getCardTerminalName() {
		return getCardTerminal().getName();
	}

	/**
	 * The name is lowercased first, so either substring matches in any letter case; like
	 * getCardTerminalName, this needs a terminal to be set.
	 */
	protected boolean isReinerSCT() {
		String name = getCardTerminalName().toLowerCase();
		return name.contains("reiner") || name.contains("cyberjack");
	}

	/**
	 * @param cardTerminal
	 *            the cardTerminal to set
	 */
	public void setCardTerminal(ICardTerminal cardTerminal) {
		this.cardTerminal = cardTerminal;
		if (cardTerminal == null) {
			setCardSystem(null);
		} else {
			setCardSystem(cardTerminal.getCardSystem());
		}
	}
}
