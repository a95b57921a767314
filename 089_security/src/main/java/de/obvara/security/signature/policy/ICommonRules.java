package de.obvara.security.signature.policy;

/**
 * Groups the rule and trust-condition parts of a policy, along with its extensions.
 */
public interface ICommonRules extends IExtensionSupport {
	/**
	 * Get the signer and verifier rules of this instance
	 *
	 * @return The signer and verifier rules
	 */
	ISignerAndVerifierRules getSignerAndVerifierRules();

	ISigningCertTrustCondition getSigningCertTrustCondition();

	ITimestampTrustCondition getTimestampTrustCondition();

	IAttributeTrustCondition getAttributeTrustCondition();

	IAlgorithmConstraintSet getAlgorithmConstraintSet();


}
