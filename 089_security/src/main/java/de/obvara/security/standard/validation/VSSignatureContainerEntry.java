/*
 * Validation state of one signature container entry, whose validation target wraps the entry and
 * supplies its creation date. It adds a modification state on top of the inherited validation
 * state: setModificationState folds the new state in through increaseState, copy takes the
 * modification state over from another entry state, and the getter falls back to a valid default
 * when none was set.
 */
package de.obvara.security.standard.validation;

import de.obvara.security.signature.ISignatureContainerEntry;
import de.obvara.security.validation.IVSModification;
import de.obvara.security.validation.IVSSignatureContainerEntry;
import de.obvara.security.validation.IVSSignatureEntry;
import de.obvara.security.validation.IValidationState;
import de.obvara.security.validation.IValidationTarget;

import java.util.Date;

/**
 * The default implementation of {@link IVSSignatureContainerEntry}.
 * 
 */
public class VSSignatureContainerEntry extends CommonValidationState implements
		IVSSignatureContainerEntry {

	private IVSModification modificationState;

	public VSSignatureContainerEntry() {
		super();
	}

	public VSSignatureContainerEntry(IValidationState pErrorState) {
		super(pErrorState);
	}

	public VSSignatureContainerEntry(IValidationTarget validationTarget) {
		super(validationTarget);
	}

	public VSSignatureContainerEntry(IValidationTarget validationTarget,
			int status) {
		super(validationTarget, status);
	}

	public VSSignatureContainerEntry(IValidationTarget validationTarget,
			IValidationState pErrorState) {
		super(validationTarget, pErrorState);
	}

	public VSSignatureContainerEntry(
			IVSSignatureContainerEntry signatureContainerEntryState) {
		super(signatureContainerEntryState);
	}

	@Override
	protected void copy(IValidationState result) {
		super.copy(result);
		// The cast assumes the copied state is an IVSSignatureContainerEntry.
		IVSSignatureContainerEntry copy = (IVSSignatureContainerEntry) result;
		// Uses the getter, so when the source is a VSSignatureContainerEntry without a
		// modification state, it hands over a fresh valid default instead of null.
		modificationState = copy.getModificationState();
	}

	@Override
	public Date getCreationDate() {
		return getEntry().getCreationDate();
	}

	@Override
	public ISignatureContainerEntry getEntry() {
		return (ISignatureContainerEntry) getValidationTarget().getImpl();
	}

	@Override
	public IVSModification getModificationState() {
		// The lazy default is assigned directly, bypassing increaseState, so creating it leaves
		// this state's status unchanged.
		if (modificationState == null) {
			modificationState = new VSModification(STATE_VALID);
		}
		return modificationState;
	}

	public void setModificationState(IVSModification modificationState) {
		this.modificationState = modificationState;
		increaseState(modificationState);
	}

}
