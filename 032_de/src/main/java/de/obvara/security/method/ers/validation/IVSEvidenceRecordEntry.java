/*
 * Validation state of a container entry that adds the evidence record's own state.
 */
package de.obvara.security.method.ers.validation;

import de.obvara.security.validation.IVSSignatureContainerEntry;

public interface IVSEvidenceRecordEntry extends
		IVSSignatureContainerEntry {

	IVSEvidenceRecord getEvidenceRecordState();

}
