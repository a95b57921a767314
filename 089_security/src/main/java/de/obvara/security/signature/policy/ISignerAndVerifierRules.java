/*
 * Pairs the signer rules with the verifier rules, each through its own getter.
 */
package de.obvara.security.signature.policy;

public interface ISignerAndVerifierRules {

	ISignerRules getSignerRules();

	IVerifierRules getVerifierRules();
}
