/*
 * Policy view offering validity window bounds, commitment rules, common rules and extension
 * lookup.
 */
package de.obvara.security.signature.policy;

import java.util.Date;

public interface ISignatureValidationPolicy extends IExtensionSupport {

	Date getNotAfter();

	Date getNotBefore();

	ICommitmentRule[] getCommitmentRules();

	ICommonRules getCommonRules();

}
