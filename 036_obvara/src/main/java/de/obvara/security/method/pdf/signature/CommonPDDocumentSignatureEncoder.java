package de.obvara.security.method.pdf.signature;

import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.pd.PDSignature;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.conversation.impl.Conversation;

public abstract class CommonPDDocumentSignatureEncoder implements
		IPDDocumentSignatureEncoder {

	protected CommonPDDocumentSignatureEncoder() {
		super();
	}

	/**
	 * Hook for subclasses; this class makes no changes to the document.
	 */
	protected void basicInitializeDocument(PDDocument doc) {
		// nothing to do here
	}

	/**
	 * Each initialization creates a new store field, which installs its proxies into the given
	 * signature.
	 */
	protected void basicInitializeSignature(PDSignature signature) {
		IStoreSignatureField signatureField = createStoreSignatureField();
		signatureField.initialize(signature);
	}

	/**
	 * The factory method to create an instance of
	 * {@link IStoreSignatureField} to work on.
	 * 
	 * @return An instance of {@link IStoreSignatureField} to work on.
	 */
	protected abstract IStoreSignatureField createStoreSignatureField();

	@Override
	public IConversation getConversation() {
		// No user interaction is needed, so the conversation is already completed.
		return Conversation.completed(null);
	}

	@Override
	public void initialize(PDDocument doc, PDSignature signature) {
		basicInitializeDocument(doc);
		basicInitializeSignature(signature);
	}

}
