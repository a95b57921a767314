/*
 * Picks one signature entry from all containers as the reference and applies its state to a new
 * VSDocument. If no reference is found, the document gets state 2 and is marked not recoverable. A
 * valid reference that still has warnings adds an error message to the document.
 */
package de.obvara.security.document.validation;

import de.obvara.security.standard.validation.ValidationMessage;
import de.obvara.security.validation.IVSSignatureContainer;
import de.obvara.security.validation.IVSSignatureContainerEntry;
import de.obvara.security.validation.IValidationState;
import de.obvara.security.validation.node.IStateNode;
import de.obvara.security.validation.node.StateNodeTools;
import de.obvara.tools.message.IMessageBundle;

import java.util.Date;
import java.util.List;

public class ReferenceSignatureRule implements IDocumentStateRule {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	@Override
	public IVSDocument createState(ISignedDocument signedDocument) {
		VSDocument state = VSDocument.create(signedDocument);
		updateTargetState(state);
		return state;
	}

	/**
	 * The signature container state used as reference.
	 */
	protected IValidationState getReferenceState(IVSDocument signedDocumentState) {
		// Two candidates are tracked in one pass: the entry with the latest creation date, and the
		// defined entry with the lowest state.
		IVSSignatureContainerEntry latest = null;
		Date latestDate = null;
		IVSSignatureContainerEntry best = null;
		for (IVSSignatureContainer containerState : signedDocumentState
				.getSignatureContainerStates()) {
			List<IVSSignatureContainerEntry> entryStates = containerState
					.getEntryStates();
			if (entryStates != null) {
				for (IVSSignatureContainerEntry entryState : entryStates) {
					Date entryDate = entryState.getCreationDate();
					if (entryDate != null) {
						// Only a strictly later date replaces the current one, so when two entries
						// share a date the first one found is kept.
						if ((latestDate == null) || latestDate
								.before(entryDate)) {
							latestDate = entryDate;
							latest = entryState;
						}
					}
					if (!entryState.isUndefined()) {
						// A lower state wins: among defined entries with states 3, 1 and 2, the
						// entry with 1 is chosen.
						if ((best == null) || (entryState.getState() < best
								.getState())) {
							best = entryState;
						}
					}
				}
			}
		}
		// we prefer the entry that is "final" in terms of the signature
		// container (the latest)
		if (latest != null) {
			return latest;
		}
		// otherwise the "most valid" entry (e.g. doc timestamp)
		return best;
	}

	protected void updateTargetState(VSDocument signedDocumentState) {
		IValidationState state = getReferenceState(signedDocumentState);
		// The reference is null only when no entry has a creation date and every entry is
		// undefined, or when there are no entries.
		if (state == null) {
			signedDocumentState.setRecoverable(false);
			signedDocumentState.increaseState(2);
		} else {
			signedDocumentState.setRecoverable(true);
			signedDocumentState.increaseState(state.getState());
			if (state.isValid()) {
				IStateNode node = StateNodeTools.createNode(state);
				// The warnings come from the state node tree built for the reference, not from its
				// own state value.
				if (node.hasWarnings()) {
					signedDocumentState.addMessage(ValidationMessage.createError(
							Msg.getString("SignedDocument.errorReferenceSignatureHasWarnings"))); //$NON-NLS-1$
				}
			}
		}
	}

}
