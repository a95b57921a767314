package de.obvara.pdf.signature.signing;

import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.pd.PDSignature;

/**
 * An abstract implementation offering common functionality for all implementations.
 * 
 */
public abstract class CommonPDDocumentSignatureEncoder implements
		IPDDocumentSignatureEncoder {

	protected CommonPDDocumentSignatureEncoder() {
	}

	protected void basicInitializeDocument(PDDocument document) {
		// will be overridden if required
		// does nothing usually
	}

	/**
	 * A new store signature field per signature, so no proxy state carries over between
	 * signatures.
	 */
	protected void basicInitializeSignature(PDSignature signature) {
		IStoreSignatureField storeSignatureField = createStoreSignatureField();
		storeSignatureField.initialize(signature);
	}

	/**
	 * Create a store signature field implementation appropriate for this signature
	 * encoder.
	 * 
	 * @return A new store signature field.
	 */
	abstract protected IStoreSignatureField createStoreSignatureField();

	@Override
	public void initialize(PDSignature signature, PDDocument document) {
		// The document hook runs before the signature is initialized.
		basicInitializeDocument(document);
		basicInitializeSignature(signature);
	}

}
