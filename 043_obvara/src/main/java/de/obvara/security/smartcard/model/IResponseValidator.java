/*
 * Checks a card response against the request that produced it; since the method returns nothing, a
 * rejected response can only surface as CardApplicationException.
 */
package de.obvara.security.smartcard.model;

import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.model.app.CardApplicationException;

public interface IResponseValidator {

	public void checkResponse(RequestAPDU request, ResponseAPDU response)
			throws CardApplicationException;

}
