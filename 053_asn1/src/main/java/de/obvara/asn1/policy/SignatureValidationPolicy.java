/*
 * Reads the validation policy by position: the signing period at 0, the common rules at 1, a list
 * of commitment rules at 2, and extensions at 3 when present.
 */
package de.obvara.asn1.policy;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1ValueHolder;

public class SignatureValidationPolicy extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<SignatureValidationPolicy> {
	}

	public final static Factory FACTORY = new Factory();

	public SigningPeriod getSigningPeriod() {
		return SigningPeriod.FACTORY.create(getValueHolder().getChild(0));
	}

	public CommonRules getCommonRules() {
		return CommonRules.FACTORY.create(getValueHolder().getChild(1));
	}

	public CommitmentRule[] getCommitmentRules() {
		ASN1ValueHolder commitmentRulesSequence = getValueHolder().getChild(2);
		// The array gets one CommitmentRule per child of the list, in order, so an empty list
		// gives an empty array.
		CommitmentRule[] commitmentRules = new CommitmentRule[commitmentRulesSequence.size()];
		for (int i = 0; i < commitmentRules.length; i++) {
			commitmentRules[i] = CommitmentRule.FACTORY.create(commitmentRulesSequence
					.getChild(i));
		}
		return commitmentRules;
	}

	public SignPolExtensions getSignPolExtensions() {
		// Fewer than four children means there are no extensions, and null is returned.
		if (size() < 4)
			return null;
		return SignPolExtensions.FACTORY.create(getValueHolder().getChild(3));
	}
}
