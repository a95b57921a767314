/*
 * Top-level validation state of an evidence record, holding one state per archive timestamp chain.
 */
package de.obvara.security.method.ers.validation;

import de.obvara.security.validation.IValidationState;

import java.util.List;

public interface IVSEvidenceRecord extends IValidationState {

	List<IVSArchiveTimestampChain> getArchiveTimestampChainStates();
}
