/*
 * A card product type that adds nothing to CiCardProduct, so all of its behavior is inherited.
 */
package de.obvara.security.smartcard.product.gematik.ehc.g1;

import de.obvara.security.smartcard.model.CiCardProduct;

public class CardProduct extends CiCardProduct {
}
