/*
 * Holds the validation state of one evidence record entry in a signature container. It builds on
 * the container entry state and adds the state of the evidence record checked for that entry.
 * Unlike the lazily built children elsewhere, the record state stays null until
 * setEvidenceRecordState is called, and that call also passes it to the inherited increaseState.
 */
package de.obvara.security.method.ers.validation.impl;

import de.obvara.security.method.ers.validation.IEvidenceRecordEntry;
import de.obvara.security.method.ers.validation.IVSEvidenceRecord;
import de.obvara.security.method.ers.validation.IVSEvidenceRecordEntry;
import de.obvara.security.standard.validation.DefaultValidationTarget;
import de.obvara.security.standard.validation.VSSignatureContainerEntry;

public class VSEvidenceRecordEntry extends VSSignatureContainerEntry implements
		IVSEvidenceRecordEntry {

	private IVSEvidenceRecord evidenceRecordState;

	public VSEvidenceRecordEntry(IEvidenceRecordEntry entry) {
		super(new DefaultValidationTarget(entry));
	}

	public VSEvidenceRecordEntry(IEvidenceRecordEntry entry, int stateType) {
		super(new DefaultValidationTarget(entry), stateType);
	}

	public VSEvidenceRecordEntry(IVSEvidenceRecordEntry containerEntry) {
		super(containerEntry);
	}

	public IEvidenceRecordEntry getEntry() {
		// The cast throws ClassCastException when the target does not wrap an
		// IEvidenceRecordEntry.
		return (IEvidenceRecordEntry) getValidationTarget().getImpl();
	}

	public IVSEvidenceRecord getEvidenceRecordState() {
		return evidenceRecordState;
	}

	public void setEvidenceRecordState(IVSEvidenceRecord evidenceRecordState) {
		this.evidenceRecordState = evidenceRecordState;
		increaseState(evidenceRecordState);
	}

}
