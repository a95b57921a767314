/*
 * Represents an eHC G2 card in the explorer tree under the label "gematik ehc". Building its
 * children keeps the base class children and adds three panel nodes, EFPDPanel, EFVDPanel and
 * EFGVDPanel, each sharing this node's explorer and card connection.
 */
package de.obvara.security.smartcard.product.gematik.ehc.g2;

import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.explorer.CardExplorer;
import de.obvara.security.smartcard.explorer.CardExplorerNode;
import de.obvara.security.smartcard.explorer.CardExplorerPanelNode;

/**
 * A node for a gematik eHC G2.
 */
public class GematikEHCNode extends CardExplorerNode {

	public GematikEHCNode(final CardExplorer parentExplorer, final ICardConnection connection) {
		super(parentExplorer, connection);
		setLabel("gematik ehc");
	}

	@Override
	protected void basicCreateChildren() {
		// The base children are added first, so the three panel nodes come after them in the tree.
		super.basicCreateChildren();
		add(new CardExplorerPanelNode(getExplorer(), getCardConnection(), new EFPDPanel()));
		add(new CardExplorerPanelNode(getExplorer(), getCardConnection(), new EFVDPanel()));
		add(new CardExplorerPanelNode(getExplorer(), getCardConnection(), new EFGVDPanel()));
	}

}
