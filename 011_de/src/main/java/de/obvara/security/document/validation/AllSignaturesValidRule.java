/*
 * Builds a document state from every entry of every signature container by passing each entry's
 * state, capped at 2, to increaseState on a new VSDocument.
 */
package de.obvara.security.document.validation;

import de.obvara.security.validation.IVSSignatureContainer;
import de.obvara.security.validation.IVSSignatureContainerEntry;
import de.obvara.tools.message.IMessageBundle;

import java.util.List;

public class AllSignaturesValidRule implements IDocumentStateRule {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	@Override
	public IVSDocument createState(ISignedDocument signedDocument) {
		VSDocument state = VSDocument.create(signedDocument);
		updateTargetState(state);
		return state;
	}

	protected void updateTargetState(VSDocument signedDocumentState) {
		for (IVSSignatureContainer containerState : signedDocumentState
				.getSignatureContainerStates()) {
			List<IVSSignatureContainerEntry> entryStates = containerState
					.getEntryStates();
			// A container with a null entry list adds nothing. With no entries at all, the state
			// stays as VSDocument.create left it.
			if (entryStates != null) {
				for (IVSSignatureContainerEntry entryState : entryStates) {
					// This caps each entry's state, so an entry with state 5 is passed on as 2.
					signedDocumentState.increaseState(Math.min(2,
							entryState.getState()));
				}
			}
		}
	}
}
