package de.obvara.security.smartcard.product.dtrust.v30;

/**
 * Support for the StarcosV34 card.
 */
class PACKAGE {
}
