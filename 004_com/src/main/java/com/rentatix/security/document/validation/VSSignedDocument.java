/*
 * Holds the overall validation state of a signed document, together with the per-container states
 * it was built from. create snapshots the current container states, and a document state rule then
 * adjusts the inherited state value. Recovery is possible only while the flag is set, the overall
 * state is unknown, and every container state counts as recoverable.
 */
package com.rentatix.security.document.validation;

import de.obvara.document.model.IDocument;
import de.obvara.security.standard.validation.DefaultValidationTarget;
import de.obvara.security.standard.validation.CommonValidationState;
import de.obvara.security.validation.IVSSignatureContainer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class VSSignedDocument extends CommonValidationState implements
		IVSSignedDocument {

	/**
	 * Adds one state per container, in container order; containers without a stored result
	 * contribute the fresh states made by containerStates.
	 */
	public static final VSSignedDocument create(
			final ISignedDocument signedDocument) {
		final VSSignedDocument result = new VSSignedDocument(signedDocument);
		for (final Iterator<IVSSignatureContainer> iter = signedDocument
				.containerStateIterator(); iter.hasNext();) {
			final IVSSignatureContainer state = iter.next();
			result.addContainerState(state);
		}
		return result;
	}

	/**
	 * Starts as true in both constructors; setRecoverable(false) makes isRecoverable return false
	 * for good.
	 */
	private boolean recoverable;

	// the list of signature containers associated with this state
	private final List containers;

	// the document associated to the signature containers
	private final IDocument document;

	// the state for the signature containers, indexed by "containers"
	private final List states;

	public VSSignedDocument(final ISignedDocument signedDocument) {
		super(new DefaultValidationTarget(signedDocument));
		this.recoverable = true;
		this.containers = new ArrayList();
		this.states = new ArrayList();
		this.document = signedDocument.getDocument();
	}

	public VSSignedDocument(final ISignedDocument signedDocument,
			final int state) {
		super(new DefaultValidationTarget(signedDocument), state);
		this.recoverable = true;
		this.containers = new ArrayList();
		this.states = new ArrayList();
		this.document = signedDocument.getDocument();
	}

	/**
	 * Appends the state and its container at the same index, so the two lists stay parallel.
	 */
	public void addContainerState(final IVSSignatureContainer state) {
		states.add(state);
		containers.add(state.getSignatureContainer());
	}

	public IDocument getDocument() {
		return document;
	}

	@Override
	public List<IVSSignatureContainer> getSignatureContainerStates() {
		// Returns a new list each call, so callers cannot change the stored states.
		return new ArrayList<>(states);
	}

	@Override
	public ISignedDocument getSignedDocument() {
		// The validation target was built around the signed document in the constructor; this
		// casts its impl back.
		return (ISignedDocument) getValidationTarget().getImpl();
	}

	//
	// methods used for checking the overall state
	//

	public boolean isRecoverable() {
		if (!this.recoverable) {
			return false;
		}
		// For example, a document whose overall state is not unknown, such as a valid one, is
		// never recoverable, whatever its containers report.
		if (!isUnknown()) {
			return false;
		}

		for (final IVSSignatureContainer signatureContainerState : getSignatureContainerStates()) {
			if (!isRecoverable(signatureContainerState)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Set the state recoverable field.
	 * <p>
	 * If a <code>false</code> value is set, {@link #isRecoverable()} will
	 * return <code>false</code>.
	 */
	public void setRecoverable(final boolean recoverable) {
		this.recoverable = recoverable;
	}
}
