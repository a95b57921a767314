/*
 * Holds the validation state of one evidence record as a set of archive timestamp chain states,
 * each keyed by the chain it validates. The record itself is the validation target. Chain states
 * live in a LinkedHashMap created on first use, so they are listed in the order first added. Each
 * added chain state is passed to the inherited increaseState.
 */
package de.obvara.security.method.ers.validation.impl;

import de.obvara.security.method.ers.IArchiveTimeStampChain;
import de.obvara.security.method.ers.IEvidenceRecord;
import de.obvara.security.method.ers.validation.IVSArchiveTimestampChain;
import de.obvara.security.method.ers.validation.IVSEvidenceRecord;
import de.obvara.security.standard.validation.DefaultValidationTarget;
import de.obvara.security.standard.validation.CommonValidationState;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class VSEvidenceRecord extends CommonValidationState implements
		IVSEvidenceRecord {

	private Map<IArchiveTimeStampChain, IVSArchiveTimestampChain> archiveTimestampChainStates;

	public VSEvidenceRecord(IEvidenceRecord archiveTimestampChain) {
		super(new DefaultValidationTarget(archiveTimestampChain));
	}

	public VSEvidenceRecord(IEvidenceRecord archiveTimestampChain, int stateType) {
		super(new DefaultValidationTarget(archiveTimestampChain), stateType);
	}

	public VSEvidenceRecord(IVSEvidenceRecord evidenceRecordState) {
		super(evidenceRecordState);
	}

	public void addArchiveTimestampChainState(
			IVSArchiveTimestampChain archiveTimestampChainState) {
		// The key comes from the child's validation target; a target that does not wrap an
		// IArchiveTimeStampChain makes the cast throw ClassCastException.
		IArchiveTimeStampChain archiveTimeStampChain = (IArchiveTimeStampChain) archiveTimestampChainState
				.getValidationTarget().getImpl();
		// A state for an equal chain replaces the earlier one but keeps its position in the order.
		basicGetArchiveTimestampChainStates().put(archiveTimeStampChain,
				archiveTimestampChainState);
		increaseState(archiveTimestampChainState);
	}

	protected Map<IArchiveTimeStampChain, IVSArchiveTimestampChain> basicGetArchiveTimestampChainStates() {
		if (archiveTimestampChainStates == null) {
			archiveTimestampChainStates = new LinkedHashMap<IArchiveTimeStampChain, IVSArchiveTimestampChain>();
		}
		return archiveTimestampChainStates;
	}

	public List<IVSArchiveTimestampChain> getArchiveTimestampChainStates() {
		// Copies the values into a new list in insertion order; a record with no chains yields an
		// empty list.
		return new ArrayList<IVSArchiveTimestampChain>(
				basicGetArchiveTimestampChainStates().values());
	}

	public IVSArchiveTimestampChain getArchiveTimestampState(
			IArchiveTimeStampChain archiveTimeStampChain) {
		// Returns null for a chain that has had no state added.
		return basicGetArchiveTimestampChainStates()
				.get(archiveTimeStampChain);
	}

}
