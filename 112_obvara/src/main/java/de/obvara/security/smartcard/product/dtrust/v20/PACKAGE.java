package de.obvara.security.smartcard.product.dtrust.v20;

/**
 * Declares an empty package-private class with no members or behaviour.
 */
class PACKAGE {

}
