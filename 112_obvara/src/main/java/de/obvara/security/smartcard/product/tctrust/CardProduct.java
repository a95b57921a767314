package de.obvara.security.smartcard.product.tctrust;

import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.product.pkcs15.Pkcs15CardProduct;

/**
 * Information about cards from tc-trustcenter.
 * <p>
 * The label of the token contains "unlimited" in the case of an unlimited qSign
 * card. Otherwise it's a limited one.
 * 
 */
public class CardProduct extends Pkcs15CardProduct {

	@Override
	protected int createQSigRestriction(ICardConnection connection)
			throws CardApplicationException {
		// Multi cards are unrestricted (-1); all others are restricted to one (1).
		if (isMultiCard()) {
			// unlimited qSign card
			return -1;
		}
		return 1;
	}

	public boolean isMultiCard() {
		String label = getCardInfo().getPkcs15Structure().getP15TokenInfo()
				.getLabel();
		// The label test ignores case, so "Unlimited" also matches.
		return label.toLowerCase().contains("unlimited");
	}

}
