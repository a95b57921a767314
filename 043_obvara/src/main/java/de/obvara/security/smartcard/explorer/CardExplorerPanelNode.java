/*
 * Tree node that carries a detail panel, gives the panel the node's card connection at
 * construction, and takes its default label from that panel.
 */
package de.obvara.security.smartcard.explorer;

import de.obvara.security.smartcard.card.ICardConnection;

public class CardExplorerPanelNode extends CardExplorerNode {

	private final CardDetailPanel panel;

	public CardExplorerPanelNode(CardExplorer explorer, ICardConnection cardConnection, CardDetailPanel panel) {
		super(explorer, cardConnection);
		this.panel = panel;
		this.panel.setCardConnection(cardConnection);
	}

	/**
	 * Consulted only when no explicit label was set, as getLabel in the base class shows.
	 */
	@Override
	protected String getLabelDefault() {
		if (panel != null) {
			return panel.getLabel();
		}
		return super.getLabelDefault();
	}

	@Override
	public CardDetailPanel getPanel() {
		return panel;
	}

}
