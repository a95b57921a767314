/*
 * Card product that adds nothing to the inherited CiCardProduct behaviour.
 */
package de.obvara.security.smartcard.product.generic.v10;

import de.obvara.security.smartcard.model.CiCardProduct;

public class CardProduct extends CiCardProduct {

	public CardProduct() {
		super();
	}

}
