package de.obvara.security.smartcard.pkcs15;

import de.obvara.asn1.model.ASN1Based;

/**
 * Type attributes of a kind without special support; only the object value is interpreted.
 */
public class AnyValueObjectHolder extends AbstractValueObjectHolder {

	static public class Factory extends ASN1Based.Factory<AnyValueObjectHolder> {
	}

	/**
	 * Shared factory. getValue and toString come from AbstractValueObjectHolder.
	 */
	public static final Factory FACTORY = new Factory();

	public AnyValueObjectHolder() {
		super();
	}
}
