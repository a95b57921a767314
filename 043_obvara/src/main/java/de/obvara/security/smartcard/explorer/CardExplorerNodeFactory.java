/*
 * Plug-in point that builds a tree node for an explorer and a card connection.
 */
package de.obvara.security.smartcard.explorer;

import de.obvara.security.smartcard.card.ICardConnection;

public abstract class CardExplorerNodeFactory {

	public abstract CardExplorerNode createCardExplorerNode(CardExplorer explorer, ICardConnection cardConnection);

}
