/*
 * Script-facing wrapper around an ICardTerminal, cached as an attribute on the terminal in the
 * same way as JCard, so one wrapper exists per terminal. Navigation methods return wrapped
 * objects: the current card as a JCard and a direct connection as a JConnection.
 */
package de.obvara.security.smartcard.module.js;

import de.obvara.security.smartcard.card.CardException;
import de.obvara.security.smartcard.card.EnumCardTerminalState;
import de.obvara.security.smartcard.card.ICardTerminal;
import de.obvara.tools.attribute.Attribute;

public class JCardTerminal {

	private static final Attribute ATTR_JS = new Attribute("js");

	public static JCardTerminal create(ICardTerminal cardTerminal) {
		if (cardTerminal == null) {
			return null;
		}
		JCardTerminal result = (JCardTerminal) cardTerminal
				.getAttribute(ATTR_JS);
		if (result == null) {
			result = new JCardTerminal(cardTerminal);
			cardTerminal.setAttribute(ATTR_JS, result);
		}
		return result;
	}

	private final ICardTerminal cardTerminal;

	protected JCardTerminal(ICardTerminal cardTerminal) {
		super();
		this.cardTerminal = cardTerminal;
	}

	public JConnection connectDirect() throws CardException {
		return JConnection.create(cardTerminal.connectDirect());
	}

	public void dispose() {
		cardTerminal.dispose();
	}

	public JCard getCard() {
		// Returns null when the terminal reports no card, because JCard.create maps null to null.
		return JCard.create(cardTerminal.getCard());
	}

	protected ICardTerminal getCardTerminal() {
		return cardTerminal;
	}

	public String getName() {
		return cardTerminal.getName();
	}

	public EnumCardTerminalState getState() {
		return cardTerminal.getState();
	}

	public boolean isDisposed() {
		return cardTerminal.isDisposed();
	}

}
