/*
 * Reads a revocation requirement: child 0 is the required enumerated value, and extensions are
 * returned only when a second child is present, otherwise null.
 */
package de.obvara.asn1.policy;

import de.obvara.asn1.model.ASN1Based;

public class RevReq extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<RevReq> {
	}

	public final static Factory FACTORY = new Factory();

	public EnuRevReq getEnuRevReq() {
		return EnuRevReq.FACTORY.create(getValueHolder().getChild(0));
	}

	public SignPolExtensions getSignPolExtensions() {
		if (size() < 2)
			return null;
		return SignPolExtensions.FACTORY.create(getValueHolder().getChild(1));
	}
}
