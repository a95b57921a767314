/*
 * Validation state of an archive timestamp chain, with one state per timestamp, the chain's digest
 * algorithm and its hash tree renewal state.
 */
package de.obvara.security.method.ers.validation;

import de.obvara.security.validation.IValidationState;

import java.util.List;

public interface IVSArchiveTimestampChain extends IValidationState {

	List<IVSArchiveTimestamp> getArchiveTimestampStates();

	String getDigestAlgorithm();

	IVSHashtreeRenewal getRenewalState();
}
