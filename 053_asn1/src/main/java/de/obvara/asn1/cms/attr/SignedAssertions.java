/*
 * An ASN1Based type that adds no fields of its own, with a typed factory.
 */
package de.obvara.asn1.cms.attr;

import de.obvara.asn1.model.ASN1Based;

public class SignedAssertions extends ASN1Based {

	static public class Factory extends ASN1Based.Factory<SignedAssertions> {
	}

	/**
	 * Shared instance of the Factory, which adds nothing to its generic parent.
	 */
	static public final Factory FACTORY = new Factory();

	public SignedAssertions() {
		super();
	}

}
