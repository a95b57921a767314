/*
 * Card product for this card type that adds nothing to the behavior inherited from CiCardProduct.
 */
package de.obvara.security.smartcard.product.gematik.ehc.g2;

import de.obvara.security.smartcard.model.CiCardProduct;

public class CardProduct extends CiCardProduct {
	// empty
}
