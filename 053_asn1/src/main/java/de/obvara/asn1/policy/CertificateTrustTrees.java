/*
 * Turns every child of the sequence into a CertificateTrustPoint, in encoding order.
 */
package de.obvara.asn1.policy;

import de.obvara.asn1.model.ASN1Based;

import java.util.ArrayList;
import java.util.List;

/**
 * <pre>
CertificateTrustTrees ::= SEQUENCE SIZE (1 .. MAX) OF
CertificateTrustPoint
 * </pre>
 */
public class CertificateTrustTrees extends ASN1Based {

	static public class Factory extends ASN1Based.Factory<CertificateTrustTrees> {
	}

	static public final Factory FACTORY = new Factory();

	public List<CertificateTrustPoint> getCertificateTrustPoints() {
		// Builds a new list on each call. An empty sequence gives an empty list, never null,
		// unlike the tagged getters, which return null.
		final List<CertificateTrustPoint> set = new ArrayList<>();
		for (int i = 0; i < getValueHolder().size(); i++) {
			set.add(CertificateTrustPoint.FACTORY.create(getValueHolder()
					.getChild(i)));
		}
		return set;
	}

}
