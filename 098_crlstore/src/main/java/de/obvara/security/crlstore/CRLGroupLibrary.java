package de.obvara.security.crlstore;

/**
 * The root of a crl library
 * 
 */
public class CRLGroupLibrary extends CRLNodeBase {
}
