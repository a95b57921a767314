/*
 * Computes a document validation state from one chosen signature entry. getReferenceState scans
 * every entry of every container, and updateTargetState copies the chosen entry's state into a
 * fresh target. When no entry qualifies, the target is marked not recoverable with unknown state.
 * When the reference is valid but reports warnings, an error message is added.
 */
package com.rentatix.security.document.validation;

import com.rentatix.security.app.validation.details.StateNodeTools;

import de.obvara.security.standard.validation.ValidationMessage;
import de.obvara.security.validation.IVSSignatureContainer;
import de.obvara.security.validation.IVSSignatureContainerEntry;
import de.obvara.security.validation.IValidationState;
import de.obvara.tools.message.IMessageBundle;

import java.util.Date;
import java.util.List;

/**
 * Rule implementation.
 * 
 * Determines a single reference signature from all those in the document: the
 * latest one with a creation date, otherwise the one with the best defined
 * state. The document state is derived from this reference state.
 * 
 * 
 */
public class ReferenceSignatureRule implements IDocumentStateRule {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	public IVSSignedDocument createState(ISignedDocument source) {
		VSSignedDocument target = VSSignedDocument.create(source);
		updateTargetState(target);
		return target;
	}

	protected IValidationState getReferenceState(IVSSignedDocument target) {
		IVSSignatureContainerEntry referenceEntry = null;
		Date referenceCreationDate = null;
		IVSSignatureContainerEntry bestEntry = null;
		for (final IVSSignatureContainer signatureContainerStates : target
				.getSignatureContainerStates()) {
			List<? extends IVSSignatureContainerEntry> entryStates = signatureContainerStates
					.getEntryStates();
			if (entryStates != null) {
				for (IVSSignatureContainerEntry entryState : entryStates) {
					Date creationDate = entryState.getCreationDate();
					// Only strictly later dates replace the reference, so on equal dates the first
					// entry encountered wins.
					if (creationDate != null
							&& (referenceCreationDate == null || referenceCreationDate
									.before(creationDate))) {
						referenceCreationDate = creationDate;
						referenceEntry = entryState;
					}
					if (!entryState.isUndefined()) {
						// Lower state numbers count as better and ties keep the earlier entry:
						// with states 3, 1, 1 the first entry with 1 is kept.
						if (bestEntry == null
								|| entryState.getState() < bestEntry.getState()) {
							bestEntry = entryState;
						}
					}
				}
			}
		}
		// A dated entry wins even if it is undefined or has a worse state than the best undated
		// entry.
		if (referenceEntry != null) {
			return referenceEntry;
		}
		return bestEntry;
	}

	/*
	 * Derive the document state and the recoverable flag from the reference
	 * signature.
	 */
	protected void updateTargetState(VSSignedDocument target) {
		IValidationState referenceState = getReferenceState(target);
		if (referenceState == null) {
			target.setRecoverable(false);
			// With no usable reference, the document state is raised to unknown.
			target.increaseState(IValidationState.STATE_UNKNOWN);
		} else {
			target.setRecoverable(true);
			target.increaseState(referenceState.getState());
			if (referenceState.isValid()) {
				// A valid reference that has warnings adds an error message; the state itself is
				// left as copied.
				if (StateNodeTools.createNode(referenceState).isWarning()) {
					target.addMessage(ValidationMessage
							.createError(Msg
									.getString("SignedDocument.errorReferenceSignatureHasWarnings")));
				}
			}
		}
	}

}
