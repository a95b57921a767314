package de.obvara.security.smartcard.card;

import de.obvara.tools.event.INotificationSupport;

/**
 * The set of card terminals of a system. Sends an AttributeChangedEvent (attribute
 * {@link #ATTR_CARD_TERMINALS}) when terminals come or go.
 */
public interface ICardSystem extends INotificationSupport {

	/**
	 * Attribute name of the change event sent when terminals are added or removed.
	 */
	public static final String ATTR_CARD_TERMINALS = "cardTerminals"; //$NON-NLS-1$

	/**
	 * The terminal with this name, null if there is none.
	 */
	public ICardTerminal getCardTerminal(String name);

	/**
	 * The terminals; none while the system is disabled.
	 */
	public ICardTerminal[] getCardTerminals();

	/**
	 * While this is false, getCardTerminals returns no terminals.
	 */
	public boolean isEnabled();

	/**
	 * A disabled card system shows no terminals (and stops watching them).
	 */
	public void setEnabled(boolean enabled);
}
