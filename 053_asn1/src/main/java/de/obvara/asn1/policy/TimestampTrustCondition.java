/*
 * Each field here is an optional tagged element. Every getter asks getNextTaggedGetChild to search
 * from child 0 for its own tag, numbered 0 through 4. A getter returns null when its tag is absent
 * and otherwise wraps the content through the matching factory.
 */
package de.obvara.asn1.policy;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1ValueHolder;

public class TimestampTrustCondition extends ASN1Based {
	static public class Factory extends ASN1Based.Factory<TimestampTrustCondition> {
	}

	static final public Factory FACTORY = new Factory();

	public CertificateTrustTrees getTtsCertificateTrustTrees() {
		ASN1ValueHolder vh = getValueHolder().getNextTaggedGetChild(0, 0, true);
		if (vh == null) {
			return null;
		}
		return CertificateTrustTrees.FACTORY.create(vh);
	}

	public CertRevReq getTtsRevReq() {
		ASN1ValueHolder vh = getValueHolder().getNextTaggedGetChild(0, 1, true);
		if (vh == null) {
			return null;
		}
		return CertRevReq.FACTORY.create(vh);
	}

	public NameConstraints getTtsNameConstraints() {
		ASN1ValueHolder vh = getValueHolder().getNextTaggedGetChild(0, 2, true);
		if (vh == null) {
			return null;
		}
		return NameConstraints.FACTORY.create(vh);
	}

	/**
	 * Tags 3 and 4 both decode as DeltaTime, so only the tag number separates the caution period
	 * from the signature timestamp delay.
	 */
	public DeltaTime getCautionPeriod() {
		ASN1ValueHolder vh = getValueHolder().getNextTaggedGetChild(0, 3, true);
		if (vh == null) {
			return null;
		}
		return DeltaTime.FACTORY.create(vh);
	}

	public DeltaTime getSignatureTimestampDelay() {
		ASN1ValueHolder vh = getValueHolder().getNextTaggedGetChild(0, 4, true);
		if (vh == null) {
			return null;
		}
		return DeltaTime.FACTORY.create(vh);
	}
}
