/*
 * Reads two optional tagged integers and returns them as Integer, so an absent field comes back as
 * null and stays distinct from an encoded zero.
 */
package de.obvara.asn1.policy;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1ValueHolder;

public class PolicyConstraints extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<PolicyConstraints> {
	}

	public final static Factory FACTORY = new Factory();

	public Integer getRequireExplicitPolicy() {
		ASN1ValueHolder vh = getValueHolder().getNextTaggedGetChild(0, 0, true);
		if (vh == null)
			return null;
		// getPositiveValue treats the encoded bytes as unsigned, and intValue then keeps only the
		// low 32 bits.
		return vh.toDERInteger().getPositiveValue().intValue();
	}

	public Integer getInhibitPolicyMapping() {
		ASN1ValueHolder vh = getValueHolder().getNextTaggedGetChild(0, 1, true);
		if (vh == null)
			return null;
		return vh.toDERInteger().getPositiveValue().intValue();
	}
}
