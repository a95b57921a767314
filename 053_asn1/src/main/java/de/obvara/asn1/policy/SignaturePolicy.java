/*
 * Reads the top-level signature policy: child 0 is the hash algorithm, child 1 the policy
 * information, and an optional child 2 carries the hash bytes.
 */
package de.obvara.asn1.policy;

import de.obvara.asn1.common.AlgorithmIdentifier;
import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1ValueHolder;

import org.bouncycastle.asn1.ASN1OctetString;

public class SignaturePolicy extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<SignaturePolicy> {
	}

	public final static Factory FACTORY = new SignaturePolicy.Factory();

	public AlgorithmIdentifier getSignPolicyHashAlg() {
		ASN1ValueHolder o = getValueHolder().getChild(0);
		return AlgorithmIdentifier.FACTORY.create(o);
	}

	public SignPolicyInfo getSignPolicyInfo() {
		ASN1ValueHolder o = getValueHolder().getChild(1);
		return SignPolicyInfo.FACTORY.create(o);
	}

	public byte[] getSignPolicyHash() {
		// With only two children the hash is absent, and null is returned rather than an empty
		// array.
		if (size() < 3) {
			return null;
		}
		ASN1OctetString hash = getValueHolder().getChild(2).toDEROctetString();
		return hash.getOctets();
	}
}
