/*
 * Card product that adds nothing to its base class and uses the default construction.
 */
package de.obvara.security.smartcard.product.chambersign.v10;

import de.obvara.security.smartcard.product.pkcs15.Pkcs15CardProduct;

public class CardProduct extends Pkcs15CardProduct {

	public CardProduct() {
		super();
	}

}
