/*
 * Treats the value as a two-element sequence, wrapping child 0 as trust trees and child 1 as
 * revocation requirements. Each call creates new wrappers through the factories.
 */
package de.obvara.asn1.policy;

import de.obvara.asn1.model.ASN1Based;

public class SigningCertTrustCondition extends ASN1Based {
	static public class Factory extends ASN1Based.Factory<SigningCertTrustCondition> {
	}

	static final public Factory FACTORY = new Factory();

	public CertificateTrustTrees getSignerTrustTrees() {
		return CertificateTrustTrees.FACTORY
			.create(getValueHolder().getChild(0));
	}

	public CertRevReq getSignerRevReq() {
		return CertRevReq.FACTORY.create(getValueHolder().getChild(1));
	}
}
