package de.obvara.asn1.model;

/**
 * An implementation for the 'ANY' data type.
 * 
 */
public class ASN1Any extends ASN1Based {

	/**
	 * Shared factory; create(null) returns null.
	 */
	public static final ASN1Any.Factory FACTORY = new ASN1Any.Factory();

	static public class Factory extends ASN1Based.Factory<ASN1Any> {
	}

	/**
	 * Wraps any decoded value without checking its structure.
	 */
	public ASN1Any() {
	}

}
