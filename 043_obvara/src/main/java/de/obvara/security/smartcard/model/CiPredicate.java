/*
 * Abstract test answering true or false for a card connection, product factory and card product.
 */
package de.obvara.security.smartcard.model;

import de.obvara.security.smartcard.card.ICardConnection;

public abstract class CiPredicate {

	public CiPredicate() {
		super();
	}

	abstract public boolean evaluate(ICardConnection connection, ICardProductFactory factory, ICardProduct product);

}
