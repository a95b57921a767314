/*
 * Signature container entry that also exposes the evidence record it wraps.
 */
package de.obvara.security.method.ers.validation;

import de.obvara.security.method.ers.IEvidenceRecord;
import de.obvara.security.signature.ISignatureContainerEntry;

public interface IEvidenceRecordEntry extends
		ISignatureContainerEntry {

	IEvidenceRecord getEvidenceRecord();

}
