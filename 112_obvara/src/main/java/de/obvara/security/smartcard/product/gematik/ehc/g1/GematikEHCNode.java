/*
 * Explorer tree node labelled "gematik ehc" whose children are three panel nodes on the same
 * connection: EF.PD, then EF.VD through its first offset pair, then EF.VD through its second.
 */
package de.obvara.security.smartcard.product.gematik.ehc.g1;

import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.explorer.CardExplorer;
import de.obvara.security.smartcard.explorer.CardExplorerNode;
import de.obvara.security.smartcard.explorer.CardExplorerPanelNode;

public class GematikEHCNode extends CardExplorerNode {
	public GematikEHCNode(CardExplorer explorer,
			ICardConnection cardConnection) {
		super(explorer, cardConnection);
		setLabel("gematik ehc");
	}

	@Override
	protected void basicCreateChildren() {
		// The inherited children are created first, so the three panels follow them in the tree.
		super.basicCreateChildren();
		add(new CardExplorerPanelNode(getExplorer(), getCardConnection(),
				new EFPDPanel()));
		add(new CardExplorerPanelNode(getExplorer(), getCardConnection(),
				new EFVDPanel()));
		add(new CardExplorerPanelNode(getExplorer(), getCardConnection(),
				new EFGVDPanel()));
	}
}
