/*
 * Card product for this card that runs an extra response check before the inherited one. A status
 * of "67", as registered in the static handler, raises CardAuthenticationFailedException. hasRoot
 * reports that the card has no root.
 */
package de.obvara.security.smartcard.product.uacard.v1;

import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.model.CardResponseHandler;
import de.obvara.security.smartcard.model.CiCardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.app.CardAuthenticationFailedException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * uacard01 card implementation.
 */
public class CardProduct extends CiCardProduct {

	static private CardResponseHandler cardResponseHandler = new CardResponseHandler();

	private final static Logger Log = LoggerFactory.getLogger(CardProduct.class);

	static {
		// The mapping is registered once, when the class loads, and every instance shares it.
		cardResponseHandler.addResponseMap("*", "67", "0", CardAuthenticationFailedException.class, null);
	}

	public CardProduct() {
		super();
	}

	@Override
	public void checkResponse(RequestAPDU req, ResponseAPDU resp) throws CardApplicationException {
		cardResponseHandler.checkResponse(req, resp);
		// The product-specific mapping is checked first, and the inherited check runs after it.
		super.checkResponse(req, resp);
	}

	@Override
	public boolean hasRoot() {
		return false;
	}

}
