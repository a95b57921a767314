/*
 * Gives typed access to the basic EvidenceRecord held by a generic evidence record entry.
 */
package de.obvara.security.method.ers.validation.impl.basic;

import de.obvara.security.method.ers.basic.EvidenceRecord;
import de.obvara.security.method.ers.validation.impl.CommonEvidenceRecordEntry;

@SuppressWarnings("all")
public class EvidenceRecordEntry extends CommonEvidenceRecordEntry {

	public EvidenceRecordEntry(EvidenceRecord ers) {
		super(ers);
	}

	public EvidenceRecord getEvidenceRecord() {
		return (EvidenceRecord) super.getEvidenceRecord();
	}

}
