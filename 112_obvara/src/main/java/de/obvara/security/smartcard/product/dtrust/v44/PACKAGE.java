package de.obvara.security.smartcard.product.dtrust.v44;

/*
 * D-Trust (4.4)
 */
class PACKAGE {
}
