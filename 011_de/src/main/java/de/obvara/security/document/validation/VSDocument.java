package de.obvara.security.document.validation;

import de.obvara.security.standard.validation.CommonValidationState;
import de.obvara.security.standard.validation.DefaultValidationTarget;
import de.obvara.security.validation.IVSSignatureContainer;
import de.obvara.tools.string.PrettyPrinter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The default document validation state implementation.
 * 
 */
public class VSDocument extends CommonValidationState implements IVSDocument {

	/**
	 * Construct a {@link VSDocument} and attach {@link IVSSignatureContainer} for
	 * all available signature containers.
	 * 
	 * @param signedDocument
	 *            The signed document to create the state for.
	 * 
	 * @return The new document state.
	 */
	public static final VSDocument create(ISignedDocument signedDocument) {
		VSDocument docState = new VSDocument(signedDocument);
		// Each container state reported by the signed document is attached in iterator order, so
		// the resulting list keeps that order.
		for (Iterator i = signedDocument.containerStateIterator(); i.hasNext();) {
			IVSSignatureContainer state = (IVSSignatureContainer) i.next();
			docState.addContainerState(state);
		}
		return docState;
	}

	/**
	 * The listing of {@link IVSSignatureContainer} instances validated as result
	 * by the operation.
	 */
	private final List states = new ArrayList();

	/**
	 * If any of the verification states is {@link IValidationState#STATUS_UNKNOWN}
	 * we may want to know if this status can be recovered (e.g. by recalculating
	 * the document hash).
	 */
	private boolean recoverable = true;

	public VSDocument(ISignedDocument signedDocument) {
		super(new DefaultValidationTarget(signedDocument));
	}

	public VSDocument(ISignedDocument signedDocument, int state) {
		super(new DefaultValidationTarget(signedDocument), state);
	}

	/**
	 * Add an {@link IVSSignatureContainer} result.
	 * 
	 * @param containerState
	 *            The container state to add.
	 */
	public void addContainerState(IVSSignatureContainer containerState) {
		this.states.add(containerState);
	}

	/**
	 * Return the listing of {@link IVSSignatureContainer} available.
	 * 
	 * @return A copy of the container states.
	 */
	public List<IVSSignatureContainer> getSignatureContainerStates() {
		// Returns a fresh list, so callers may modify it without touching this state. The
		// container states themselves are shared.
		return new ArrayList(this.states);
	}

	/**
	 * Get the {@link ISignedDocument} the state is calculated for.
	 * 
	 * @return The {@link ISignedDocument} the state is calculated for.
	 */
	public ISignedDocument getSignedDocument() {
		return (ISignedDocument) getValidationTarget().getImpl();
	}

	/**
	 * Only an unknown overall status can be recoverable. The local flag must be set, and every
	 * container state must pass the per-container check. With no container states, the loop is
	 * skipped and an unknown, flagged state counts as recoverable.
	 */
	public boolean isRecoverable() {
		if (!recoverable) {
			return false;
		}
		if (!isUnknown()) {
			return false;
		}
		for (IVSSignatureContainer signatureContainerState : getSignatureContainerStates()) {
			if (!isRecoverable(signatureContainerState)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Set the status of the recoverable flag. The recoverable flag is of interest
	 * if the signature has status {@link IValidationState#STATUS_UNKNOWN}.
	 * <p>
	 * If more that one signature state is inspected, the <b>AND </b> of all
	 * individual states by logical conjunction is applied as effective flag.
	 * 
	 * @param recoverable
	 *            The new flag value.
	 */
	public void setRecoverable(boolean recoverable) {
		this.recoverable = recoverable;
	}

	@Override
	public void toString(PrettyPrinter printer) {
		super.toString(printer);
		// The copy from getSignatureContainerStates is printed, so the listing reflects the
		// containers added so far.
		printer.appendMember("containerStates", getSignatureContainerStates(), null);
	}

}
