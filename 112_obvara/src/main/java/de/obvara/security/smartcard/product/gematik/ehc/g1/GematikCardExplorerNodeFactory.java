/*
 * Supplies explorer tree nodes for cards whose product id starts with "gematik.ehc.g1". After
 * construction, install registers this factory with CardExplorerNode. createCardExplorerNode then
 * looks up the product for a connection and returns a GematikEHCNode. It returns null when the
 * product is absent, has another id, or its lookup throws CardApplicationException.
 */
package de.obvara.security.smartcard.product.gematik.ehc.g1;

import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.explorer.CardExplorer;
import de.obvara.security.smartcard.explorer.CardExplorerNode;
import de.obvara.security.smartcard.explorer.CardExplorerNodeFactory;
import de.obvara.security.smartcard.model.CardProductTools;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;

import jakarta.annotation.PostConstruct;

public class GematikCardExplorerNodeFactory extends CardExplorerNodeFactory {
	/**
	 * Create a gematik specific explorer node.
	 *
	 */
	public CardExplorerNode createCardExplorerNode(CardExplorer cardExplorer,
			ICardConnection cardConnection) {
		try {
			ICardProduct cardProduct = CardProductTools
					.getCardProduct(cardConnection);
			if ((cardProduct != null)
					&& cardProduct.getId().startsWith("gematik.ehc.g1")) {
				return new GematikEHCNode(cardExplorer, cardConnection);
			}
		} catch (CardApplicationException e) {
			// no result
		}
		return null;
	}

	@PostConstruct
	public void install() {
		CardExplorerNode.registerFactory(this);
	}
}
