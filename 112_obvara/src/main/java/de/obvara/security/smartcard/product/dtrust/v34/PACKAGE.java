package de.obvara.security.smartcard.product.dtrust.v34;

/*
 * Marker class for this package.
 */
class PACKAGE {

}
