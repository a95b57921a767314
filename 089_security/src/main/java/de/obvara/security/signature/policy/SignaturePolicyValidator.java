/*
 * Chooses the reviewer that checks a signature entry against a signature policy. ASN.1 policies
 * get a dedicated validator, and any other policy gets a reviewer that adds no judgement of its
 * own.
 */
package de.obvara.security.signature.policy;

import de.obvara.security.app.validation.IReviewer;
import de.obvara.security.app.validation.IValidationParameters;
import de.obvara.security.signature.ISignatureEntry;
import de.obvara.security.signature.policy.asn1.ASN1SignaturePolicy;
import de.obvara.security.standard.validation.VSSignatureEntry;
import de.obvara.security.validation.IVSSignatureEntry;
import de.obvara.security.validation.IValidationState;

public class SignaturePolicyValidator {
	public static IReviewer<ISignatureEntry, IVSSignatureEntry> create(
			IPolicy policy) {
		if (policy instanceof ASN1SignaturePolicy) {
			return new ASN1SignaturePolicyValidator(
					(ASN1SignaturePolicy) policy);
		}
		return new IReviewer<ISignatureEntry, IVSSignatureEntry>() {

			@Override
			public IVSSignatureEntry review(ISignatureEntry subject,
					IVSSignatureEntry state, IValidationParameters vsParameters) {
				// A state from an earlier reviewer passes through unchanged; otherwise the entry
				// is marked undefined rather than valid or invalid.
				if (state != null) {
					return state;
				}
				return new VSSignatureEntry(subject, IValidationState.STATE_UNDEFINED);
			}
		};
	}

	public static IReviewer<ISignatureEntry, IVSSignatureEntry> create(
			IPolicyReference policyReference) {
		IPolicy policy = null;
		// Only policy ids are resolved, through the cache that PolicyTools fills. Any other
		// reference, or an id without a cached policy, gives null and therefore the neutral
		// reviewer.
		if (policyReference instanceof IPolicyId) {
			policy = PolicyTools.lookupPolicy((IPolicyId) policyReference);
		}
		return create(policy);
	}
}
