/*
 * Reads a CertificateTrustPoint sequence. The trust point certificate is always child 0. The
 * optional parts [0] to [3] are found by tag number, scanning from index 1. For each one the child
 * of the explicit tag is taken and converted, and an absent part yields null.
 */
package de.obvara.asn1.policy;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1ValueHolder;
import de.obvara.asn1.x509.Certificate;

import java.util.ArrayList;
import java.util.List;

/**
 * <pre>
CertificateTrustPoint ::= SEQUENCE {
trustpoint Certificate,
pathLenConstraint [0] INTEGER OPTIONAL,
acceptablePolicySet [1] SEQUENCE SIZE (1..MAX) OF CertPolicyId OPTIONAL,
nameConstraints [2] NameConstraints OPTIONAL,
policyConstraints [3] PolicyConstraints OPTIONAL}
 * </pre>
 */
public class CertificateTrustPoint extends ASN1Based {

	static public class Factory extends ASN1Based.Factory<CertificateTrustPoint> {
	}

	static public final Factory FACTORY = new Factory();

	public Certificate getTrustpoint() {
		return Certificate.FACTORY.create(getValueHolder().getChild(0));
	}

	/**
	 * Returns Integer so that null can mark an absent constraint.
	 */
	public Integer getPathLenConstraint() {
		final ASN1ValueHolder vh = getValueHolder().getNextTaggedGetChild(1, 0,
				true);
		if (vh == null) {
			return null;
		}
		// getPositiveValue reads the content bytes as unsigned. For example, a single byte 0xFF
		// gives 255 rather than -1. intValue then keeps only the low 32 bits.
		return vh.toDERInteger().getPositiveValue().intValue();
	}

	public List<String> getAcceptablePolicySet() {
		// Each policy child is converted to an object identifier and collected as its dotted
		// string, in encoding order.
		final ASN1ValueHolder vh = getValueHolder().getNextTaggedGetChild(1, 1,
				true);
		if (vh == null) {
			return null;
		}
		final List<String> set = new ArrayList<>();
		for (int i = 0; i < vh.size(); i++) {
			set.add(vh.getChild(i).toDERObjectIdentifier().getId());
		}
		return set;
	}

	public NameConstraints getNameConstraints() {
		final ASN1ValueHolder vh = getValueHolder().getNextTaggedGetChild(1, 2,
				true);
		if (vh == null) {
			return null;
		}
		return NameConstraints.FACTORY.create(vh);
	}

	public PolicyConstraints getPolicyConstraints() {
		final ASN1ValueHolder vh = getValueHolder().getNextTaggedGetChild(1, 3,
				true);
		if (vh == null) {
			return null;
		}
		return PolicyConstraints.FACTORY.create(vh);
	}
}
