package de.obvara.security.signature.policy;

import de.obvara.asn1.policy.SignPolicyInfo;
import de.obvara.asn1.policy.SignatureValidationPolicy;
import de.obvara.asn1.policy.SigningPeriod;
import de.obvara.security.app.validation.IReviewer;
import de.obvara.security.app.validation.IValidationParameters;
import de.obvara.security.signature.ISignatureEntry;
import de.obvara.security.signature.policy.asn1.ASN1SignaturePolicy;
import de.obvara.security.standard.validation.VSSignatureEntry;
import de.obvara.security.validation.IVSSignatureEntry;
import de.obvara.security.validation.IValidationState;
import de.obvara.tools.message.IMessageBundle;

import java.util.Date;

/**
 * A basic implementation of a validator of {@link ASN1SignaturePolicy}s.
 * <p>
 * Only "SigningPeriod" is implemented, other rules need to be validated in a
 * specialized subclass.
 */
public class ASN1SignaturePolicyValidator
		implements IReviewer<ISignatureEntry, IVSSignatureEntry> {

	/**
	 * Message keys are looked up in this package's bundle.
	 */
	private static final IMessageBundle Msg = PACKAGE.Messages;

	private ASN1SignaturePolicy policy;

	public ASN1SignaturePolicyValidator(ASN1SignaturePolicy policy) {
		this.policy = policy;
	}

	/**
	 * Check the signature against the signature validation policy.
	 *
	 * @param signatureEntry
	 *                           The signature to be tested
	 * @param state
	 *                           current verification status
	 * @param params
	 *                           The validation params
	 * @return A new state holding the result of the checks
	 */
	@Override
	public IVSSignatureEntry review(ISignatureEntry signatureEntry,
			IVSSignatureEntry state,
			IValidationParameters params) {
		// The incoming state is not reused; a fresh entry is built for this signature and
		// returned.
		VSSignatureEntry result = new VSSignatureEntry(signatureEntry, IValidationState.STATE_UNDEFINED);

		// Only the signing period rule is checked here; other rules are left to subclasses.
		checkSignatureValidationPolicy(
				signatureEntry,
				result,
				params,
				getPolicyInfo().getSignatureValidationPolicy());
		return result;

	}

	/**
	 * Conduct the most common checks for any validation policy.
	 * <p>
	 * This does not verify any rules like {@link ISignerAndVerifierRules}
	 *
	 * @param signatureEntry
	 *                                      The signature under test
	 * @param state
	 *                                      The current verification state
	 * @param params
	 *                                      The validation parameters
	 * @param signatureValidationPolicy
	 *                                      The validation policy under test
	 * @return the new state
	 */
	public IVSSignatureEntry checkSignatureValidationPolicy(
			ISignatureEntry signatureEntry,
			VSSignatureEntry state,
			IValidationParameters params,
			SignatureValidationPolicy signatureValidationPolicy) {
		// This new entry is what gets returned, but failures are recorded on the state argument
		// instead, so the returned entry does not carry the findings of these checks.
		VSSignatureEntry result = new VSSignatureEntry(signatureEntry, IValidationState.STATE_UNDEFINED);

		// is the policy valid at the indicated date?
		SigningPeriod signingPeriod = signatureValidationPolicy.getSigningPeriod();

		// The date to test comes from the parameters and must be non-null, as must both bounds of
		// the signing period.
		Date referenceDate = params.getDateToTest();
		// The bounds are inclusive, because only dates strictly before or after them fail; both
		// checks can invalidate the same state.
		if (referenceDate.before(signingPeriod.getNotBefore())) {
			state.invalidate(Msg.getString("ASN1SignaturePolicyValidator.PolicyNotYetApplicable")); //$NON-NLS-1$
		}
		if (referenceDate.after(signingPeriod.getNotAfter())) {
			state.invalidate(Msg.getString("ASN1SignaturePolicyValidator.PolicyNoMoreApplicable")); //$NON-NLS-1$
		}
		return result;
	}

	/**
	 * @return Get the {@link ASN1SignaturePolicy} to use for validation
	 */
	public ASN1SignaturePolicy getPolicy() {
		return policy;
	}

	/**
	 * @return Get the policy info to use for validation
	 */
	protected SignPolicyInfo getPolicyInfo() {
		// Requires a non-null policy, because this dereferences it.
		return getPolicy().getSignPolicyInfo();
	}

}
