package de.obvara.stage.report.model;

import de.obvara.security.method.ers.validation.IVSArchiveTimestampChain;
import de.obvara.security.method.ers.validation.IVSEvidenceRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * An evidence record found in the document, with its archive timestamp chains.
 */
public class EvidenceRecord extends CommonStateReportElement<IVSEvidenceRecord> {

	public ArchiveTimestampChain[] archiveTimestampChains;

	/**
	 * the file holding this evidence record (detached containers only)
	 */
	public SignatureFile ersFile;

	public EvidenceRecord(IVSEvidenceRecord evidenceRecordState) throws Exception {
		super(evidenceRecordState);
	}

	@Override
	protected void initialize() throws Exception {
		super.initialize();
		List<ArchiveTimestampChain> chains = new ArrayList<ArchiveTimestampChain>();
		// Without chain states the array is empty, never null, so the report can iterate it
		// without a check.
		if (state.getArchiveTimestampChainStates() != null) {
			for (IVSArchiveTimestampChain chainState : state.getArchiveTimestampChainStates()) {
				chains.add(new ArchiveTimestampChain(chainState));
			}
		}
		// Chains keep the order of the states.
		this.archiveTimestampChains = chains.toArray(new ArchiveTimestampChain[chains.size()]);
	}
}
