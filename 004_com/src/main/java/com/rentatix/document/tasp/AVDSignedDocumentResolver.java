/*
 * Supplies the signature container for an AVD document during validation. An existing container
 * for the parent document and locator is preferred. Otherwise a new ArchiveValidationDataContainer
 * is built around the document's evidence record and given the document's locator.
 */
package com.rentatix.document.tasp;

import com.rentatix.security.app.validation.document.ExternallySignedDocumentResolver;

import de.obvara.document.model.IDocument;
import de.obvara.security.method.tasp.ArchiveValidationDataContainer;
import de.obvara.security.signature.ISignatureContainer;

import java.io.IOException;

public class AVDSignedDocumentResolver extends ExternallySignedDocumentResolver<AVDDocument> {

	private static AVDSignedDocumentResolver Instance;
	
	public static AVDSignedDocumentResolver get() {
		if (Instance == null) {
			Instance = new AVDSignedDocumentResolver();
		}
		return Instance;
	}
	
	@Override
	protected ISignatureContainer createSignatureContainer(IDocument parentDocument, AVDDocument document) throws IOException {
		// A non-null result is returned as is; the new container below is built only when none is
		// found.
		ISignatureContainer result = ArchiveValidationDataContainer.getSignatureContainer(parentDocument, document.getLocator());
		if(result != null){
			return result;
		}
		else{
			ArchiveValidationDataContainer container = new ArchiveValidationDataContainer(document.getEvidenceRecord());
			container.setLocator(document.getLocator());
			result = container;
		}
		return result;
	}

}
