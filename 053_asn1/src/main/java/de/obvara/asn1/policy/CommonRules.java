/*
 * Exposes the shared rules of a validation policy, each an optional tagged child that is wrapped
 * in its own policy type only when present and otherwise returned as null. The second lookup
 * argument runs from 0 to 5, one number per field, and SignatureValidationPolicy reaches this
 * object through its child 1.
 */
package de.obvara.asn1.policy;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1ValueHolder;

public class CommonRules extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<CommonRules> {
	}

	public final static Factory FACTORY = new Factory();

	public SignerAndVerifierRules getSignerAndVerifierRules() {
		// These lookups pass 0 as the first argument, because this structure has no untagged
		// leading child like the one CommitmentRule keeps at child 0.
		ASN1ValueHolder vh = getValueHolder().getNextTaggedGetChild(0, 0, true);
		if (vh == null)
			return null;
		return SignerAndVerifierRules.FACTORY.create(vh);
	}

	public SigningCertTrustCondition getSigningCertTrustCondition() {
		ASN1ValueHolder vh = getValueHolder().getNextTaggedGetChild(0, 1, true);
		if (vh == null)
			return null;
		return SigningCertTrustCondition.FACTORY.create(vh);
	}

	public TimestampTrustCondition getTimestampTrustCondition() {
		ASN1ValueHolder vh = getValueHolder().getNextTaggedGetChild(0, 2, true);
		if (vh == null)
			return null;
		return TimestampTrustCondition.FACTORY.create(vh);
	}

	public AttributeTrustCondition getAttributeTrustCondition() {
		ASN1ValueHolder vh = getValueHolder().getNextTaggedGetChild(0, 3, true);
		if (vh == null)
			return null;
		return AttributeTrustCondition.FACTORY.create(vh);
	}

	public AlgorithmConstraintSet getAlgorithmConstraintSet() {
		ASN1ValueHolder vh = getValueHolder().getNextTaggedGetChild(0, 4, true);
		if (vh == null)
			return null;
		return AlgorithmConstraintSet.FACTORY.create(vh);
	}

	public SignPolExtensions getSignPolExtensions() {
		ASN1ValueHolder vh = getValueHolder().getNextTaggedGetChild(0, 5, true);
		if (vh == null)
			return null;
		return SignPolExtensions.FACTORY.create(vh);
	}
}
