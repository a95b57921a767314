/*
 * Declares no members; the common rules return it as their signing certificate trust condition.
 */
package de.obvara.security.signature.policy;

public interface ISigningCertTrustCondition {
}
