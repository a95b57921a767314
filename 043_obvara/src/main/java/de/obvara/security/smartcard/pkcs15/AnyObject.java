package de.obvara.security.smartcard.pkcs15;

import de.obvara.asn1.model.ASN1Based;

/**
 * An ASN.1 structure without special interpretation.
 */
public class AnyObject extends ASN1Based {

	static public class Factory extends ASN1Based.Factory<AnyObject> {
	}

	/**
	 * Shared factory that wraps a holder with no interpretation; callers read the children
	 * themselves.
	 */
	public static final Factory FACTORY = new Factory();

	public AnyObject() {
		super();
	}
}
