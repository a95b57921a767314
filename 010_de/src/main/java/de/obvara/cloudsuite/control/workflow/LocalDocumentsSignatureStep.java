/*
 * Signs the local control's documents with an X.509 principal, creating one
 * LocalDocumentSignatureStep per document with this step as its parent; the rest of the signing
 * flow comes from DocumentsSignatureStep.
 */
package de.obvara.cloudsuite.control.workflow;

import de.obvara.document.model.IDocument;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.device.IX509Principal;
import de.obvara.tools.activity.IActivity;

import java.util.List;

public class LocalDocumentsSignatureStep extends DocumentsSignatureStep {

	public LocalDocumentsSignatureStep(IX509Principal principal,
			List<IDocument<?>> documents, LocalDocumentsSignatureControl control) {
		super(principal, documents, control);
	}

	@Override
	protected IActivity<byte[]> createDocumentSignatureStep(ISigner signer,
			IDocument<?> document) {
		return new LocalDocumentSignatureStep(signer, document, this);
	}

}
