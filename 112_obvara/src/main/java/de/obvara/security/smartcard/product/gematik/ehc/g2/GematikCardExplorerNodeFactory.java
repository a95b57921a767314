/*
 * Builds explorer nodes for cards whose product id starts with "gematik.ehc.g2". The factory
 * registers itself with CardExplorerNode once the container has constructed it. For each
 * connection it then resolves the card product and returns a GematikEHCNode on a match.
 */
package de.obvara.security.smartcard.product.gematik.ehc.g2;

import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.explorer.CardExplorer;
import de.obvara.security.smartcard.explorer.CardExplorerNode;
import de.obvara.security.smartcard.explorer.CardExplorerNodeFactory;
import de.obvara.security.smartcard.model.CardProductTools;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;

import jakarta.annotation.PostConstruct;

/**
 * A factory creating card explorer nodes for gematik eHC G2 cards.
 */
public class GematikCardExplorerNodeFactory extends CardExplorerNodeFactory {

	public CardExplorerNode createCardExplorerNode(CardExplorer globalExplorer, ICardConnection cardConnection) {
		ICardProduct cardProduct;
		try {
			cardProduct = CardProductTools.getCardProduct(cardConnection);
			if (cardProduct != null && cardProduct.getId().startsWith("gematik.ehc.g2")) {
				return new GematikEHCNode(globalExplorer, cardConnection);
			}
		} catch (CardApplicationException e) {
			// not a supported card, no node
		}
		// Reached both when the product is missing or does not match and when the product lookup
		// throws CardApplicationException, so callers must treat null as "no node for this card".
		return null;
	}

	@PostConstruct
	public void install() {
		CardExplorerNode.registerFactory(this);
	}

}
