/*
 * Reads one commitment rule from an ASN.1 value holder. Child 0 holds the list of selected
 * commitment types, and the other fields are optional tagged children, each wrapped in its own
 * policy type on request. Every getter builds a fresh wrapper through the matching FACTORY, so
 * nothing is cached.
 */
package de.obvara.asn1.policy;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1ValueHolder;

import org.bouncycastle.asn1.ASN1Null;

public class CommitmentRule extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<CommitmentRule> {
	}

	public final static Factory FACTORY = new Factory();

	/**
	 * Returns one slot per child of the first element; slots whose child is an ASN.1 NULL stay
	 * null, so callers must null-check each entry.
	 */
	public SelectedCommitmentType[] getSelectedCommitmentTypes() {
		// Child 0 must be present, and the array gets one slot per child of it, so an empty list
		// gives an empty array. For children [sequence, NULL, sequence] the result is [wrapper,
		// null, wrapper].
		ASN1ValueHolder commitmentTypesSequence = getValueHolder().getChild(0);
		SelectedCommitmentType[] commitmentTypes = new SelectedCommitmentType[commitmentTypesSequence.size()];
		for (int i = 0; i < commitmentTypes.length; i++) {
			ASN1ValueHolder commitmentType = commitmentTypesSequence.getChild(i);
			if (!(commitmentType.toASN1Primitive() instanceof ASN1Null)) {
				commitmentTypes[i] = SelectedCommitmentType.FACTORY.create(commitmentTypesSequence.getChild(i));
			}
		}
		return commitmentTypes;
	}

	public AlgorithmConstraintSet getAlgorithmConstraintSet() {
		// The tagged lookups here pass 1 as the first argument, where CommonRules passes 0,
		// because child 0 of this structure is the untagged commitment-types list. A null lookup
		// result means the optional field is absent, and null is returned in that case.
		ASN1ValueHolder vh = getValueHolder().getNextTaggedGetChild(1, 4, true);
		if (vh == null)
			return null;
		return AlgorithmConstraintSet.FACTORY.create(vh);
	}

	public AttributeTrustCondition getAttributeTrustCondition() {
		ASN1ValueHolder vh = getValueHolder().getNextTaggedGetChild(1, 3, true);
		if (vh == null)
			return null;
		return AttributeTrustCondition.FACTORY.create(vh);
	}

	public SignerAndVerifierRules getSignerAndVerifierRules() {
		ASN1ValueHolder vh = getValueHolder().getNextTaggedGetChild(1, 0, true);
		if (vh == null)
			return null;
		return SignerAndVerifierRules.FACTORY.create(vh);
	}

	public SigningCertTrustCondition getSigningCertTrustCondition() {
		ASN1ValueHolder vh = getValueHolder().getNextTaggedGetChild(1, 1, true);
		if (vh == null)
			return null;
		return SigningCertTrustCondition.FACTORY.create(vh);
	}

	public SignPolExtensions getSignPolExtensions() {
		ASN1ValueHolder vh = getValueHolder().getNextTaggedGetChild(1, 5, true);
		if (vh == null)
			return null;
		return SignPolExtensions.FACTORY.create(vh);
	}

	public TimestampTrustCondition getTimestampTrustCondition() {
		ASN1ValueHolder vh = getValueHolder().getNextTaggedGetChild(1, 2, true);
		if (vh == null)
			return null;
		return TimestampTrustCondition.FACTORY.create(vh);
	}
}
