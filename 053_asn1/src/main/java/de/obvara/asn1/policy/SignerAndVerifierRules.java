/*
 * Wraps child 0 as signer rules and child 1 as verifier rules, both read from fixed positions with
 * a fresh wrapper built on every call.
 */
package de.obvara.asn1.policy;

import de.obvara.asn1.model.ASN1Based;

public class SignerAndVerifierRules extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<SignerAndVerifierRules> {
	}

	public final static Factory FACTORY = new Factory();

	public SignerRules getSignerRules() {
		return SignerRules.FACTORY.create(getValueHolder().getChild(0));
	}

	public VerifierRules getVerifierRules() {
		return VerifierRules.FACTORY.create(getValueHolder().getChild(1));
	}
}
