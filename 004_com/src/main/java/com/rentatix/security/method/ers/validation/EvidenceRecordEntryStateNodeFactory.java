/*
 * Builds the tree node for an evidence record entry state by unwrapping the evidence record state
 * it holds into an EvidenceRecordStateNode, optionally named by the given key. Any state that is
 * not a VSEvidenceRecordEntry makes the cast throw a ClassCastException.
 */
package com.rentatix.security.method.ers.validation;

import com.rentatix.security.app.validation.details.IStateNode;
import com.rentatix.security.app.validation.details.IStateNodeFactory;

import de.obvara.security.method.ers.validation.impl.VSEvidenceRecordEntry;
import de.obvara.security.validation.IValidationState;
import de.obvara.tools.reflect.ObjectCreationException;

public class EvidenceRecordEntryStateNodeFactory implements
		IStateNodeFactory {

	@Override
	public IStateNode createNode(IValidationState forState)
			throws ObjectCreationException {
		VSEvidenceRecordEntry state = (VSEvidenceRecordEntry) forState;
		return new EvidenceRecordStateNode(state.getEvidenceRecordState());
	}

	@Override
	public IStateNode createNode(IValidationState forState, String key)
			throws ObjectCreationException {
		VSEvidenceRecordEntry state = (VSEvidenceRecordEntry) forState;
		return new EvidenceRecordStateNode(key, state.getEvidenceRecordState());
	}
}
