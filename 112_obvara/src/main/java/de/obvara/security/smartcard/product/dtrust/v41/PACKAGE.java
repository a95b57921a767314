package de.obvara.security.smartcard.product.dtrust.v41;

/*
 * Marker class for this package.
 */
class PACKAGE {

}
