package com.rentatix.security.document.validation;

import de.obvara.security.validation.IVSSignatureContainer;
import de.obvara.security.validation.IVSSignatureContainerEntry;
import de.obvara.tools.message.IMessageBundle;

import java.util.List;

/**
 * Rule implementation.
 * 
 * <ul>
 * <li>{@link IVSSignatureContainer} entry state information is propagated to
 * the target state.</li>
 * <li>Each entry state, capped at 2, raises the document state</li>
 * </ul>
 * 
 * 
 */
public class AllSignaturesValidRule implements IDocumentStateRule {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	public IVSSignedDocument createState(ISignedDocument source) {
		VSSignedDocument target = VSSignedDocument.create(source);
		updateTargetState(target);
		return target;
	}

	/**
	 * Every entry of every container raises the document state, so the result is the highest
	 * capped entry state; an empty document keeps the initial state.
	 */
	protected void updateTargetState(VSSignedDocument target) {
		for (final IVSSignatureContainer signatureContainerStates : target
				.getSignatureContainerStates()) {

			List<? extends IVSSignatureContainerEntry> entryStates = signatureContainerStates
					.getEntryStates();
			if (entryStates != null) {
				for (IVSSignatureContainerEntry entryState : entryStates) {
					// Capped at 2 so no entry can push the document above state 2.
					target.increaseState(Math.min(2,
							entryState.getState()));
				}
			}
		}
	}
}
