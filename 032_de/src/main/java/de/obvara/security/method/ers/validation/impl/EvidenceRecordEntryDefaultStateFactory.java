/*
 * Builds a fresh state tree for an evidence record entry, mirroring the record's structure without
 * checking anything: the entry state holds one record state, which gets one chain state per
 * archive timestamp chain, and each chain state gets one archive timestamp state per archive
 * timestamp, added in the order the record lists them.
 */
package de.obvara.security.method.ers.validation.impl;

import de.obvara.security.app.validation.ISignatureContainerEntryDefaultStateFactory;
import de.obvara.security.method.ers.IArchiveTimeStamp;
import de.obvara.security.method.ers.IArchiveTimeStampChain;
import de.obvara.security.method.ers.IEvidenceRecord;
import de.obvara.security.method.ers.validation.IEvidenceRecordEntry;
import de.obvara.security.signature.ISignatureContainerEntry;
import de.obvara.security.validation.IVSSignatureContainerEntry;

/**
 * A {@link ISignatureContainerEntryDefaultStateFactory} for
 * {@link IEvidenceRecordEntry} signature container entries
 * 
 */
public class EvidenceRecordEntryDefaultStateFactory implements
		ISignatureContainerEntryDefaultStateFactory {

	public IVSSignatureContainerEntry createDefaultState(
			ISignatureContainerEntry signatureContainerEntry) {
		// Callers must pass an IEvidenceRecordEntry, since any other entry type makes this cast
		// throw ClassCastException.
		IEvidenceRecordEntry entry = (IEvidenceRecordEntry) signatureContainerEntry;
		VSEvidenceRecordEntry entryState = new VSEvidenceRecordEntry(entry);
		// get the EvidenceRecord
		IEvidenceRecord evidenceRecord = entry.getEvidenceRecord();
		// create a validation state for the evidence record
		VSEvidenceRecord evidenceRecordState = new VSEvidenceRecord(
				evidenceRecord);
		// create the states of the chains and their archive timestamps
		for (IArchiveTimeStampChain chain : evidenceRecord
				.getArchiveTimeStampChains()) {
			VSArchiveTimestampChain chainState = new VSArchiveTimestampChain(
					chain);
			// A chain without archive timestamps still gets a chain state, just with no timestamp
			// states added.
			for (IArchiveTimeStamp archiveStamp : chain.getArchiveTimeStamps()) {
				VSArchiveTimestamp timestampState = new VSArchiveTimestamp(
						archiveStamp);
				chainState.addArchiveTimestampState(timestampState);
			}
			evidenceRecordState.addArchiveTimestampChainState(chainState);
		}
		entryState.setEvidenceRecordState(evidenceRecordState);
		return entryState;
	}
}
