package de.obvara.security.smartcard.product.dtrust.v31;

/**
 * Support for the DTrust Starcos 3.1 card.
 */
class PACKAGE {
}
