/*
 * Declares an ASN.1-backed type that relies entirely on the inherited factory behaviour.
 */
package de.obvara.tr3110.asn1;

import de.obvara.asn1.model.ASN1Based;

public class EIDVersionInfo extends ASN1Based {

	static public class Factory extends ASN1Based.Factory<EIDVersionInfo> {
	}

	static public final Factory FACTORY = new Factory();

	public EIDVersionInfo() {
		super();
	}

}
