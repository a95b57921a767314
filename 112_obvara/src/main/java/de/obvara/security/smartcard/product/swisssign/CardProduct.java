/*
 * Derives the qSign restriction of SwissSign PKCS#15 cards from the token label alone: a label
 * containing "enterprise" in any case gives -1, any other label gives 1.
 */
package de.obvara.security.smartcard.product.swisssign;

import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.product.pkcs15.Pkcs15CardProduct;

public class CardProduct extends Pkcs15CardProduct {

	@Override
	protected int createQSigRestriction(ICardConnection connection)
			throws CardApplicationException {
		String label = getCardInfo().getPkcs15Structure().getP15TokenInfo()
				.getLabel();
		if (label.toLowerCase().contains("enterprise")) {
			return -1;
		}
		return 1;
	}

}
