/*
 * Predicate whose evaluate returns false for every connection, factory and product, reading none
 * of the three arguments.
 */
package de.obvara.security.smartcard.model;

import de.obvara.security.smartcard.card.ICardConnection;

public class CiPropertyPredicate extends CiPredicate {

	public CiPropertyPredicate() {
		super();
	}

	@Override
	public boolean evaluate(ICardConnection connection, ICardProductFactory factory, ICardProduct product) {
		return false;
	}

}
