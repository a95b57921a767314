/*
 * Declares an ASN.1-backed value type whose factory keeps every default of ASN1Based.Factory.
 */
package de.obvara.tr3110.asn1;

import de.obvara.asn1.model.ASN1Based;

public class DataGroupHash extends ASN1Based {

	static public class Factory extends ASN1Based.Factory<DataGroupHash> {
	}

	static public final Factory FACTORY = new Factory();

	public DataGroupHash() {
		super();
	}

}
