/*
 * Supplies the signature container for an evidence-record document. It reuses a container already
 * known for the parent document and this document's locator, and otherwise wraps the document's
 * evidence record in a new container. One lazily created instance is shared by all callers.
 */
package com.rentatix.document.ers;

import com.rentatix.security.app.validation.document.ExternallySignedDocumentResolver;

import de.obvara.document.model.IDocument;
import de.obvara.security.method.ers.IEvidenceRecord;
import de.obvara.security.method.ers.validation.impl.basic.EvidenceRecordContainer;
import de.obvara.security.signature.ISignatureContainer;

import java.io.IOException;

/**
 * Resolver for {@link ERSDocument} as signed document
 */
public class ERSSignedDocumentResolver extends ExternallySignedDocumentResolver<ERSDocument> {

	private static ERSSignedDocumentResolver Instance;

	public static ERSSignedDocumentResolver get() {
		if (Instance == null) {
			Instance = new ERSSignedDocumentResolver();
		}
		return Instance;
	}

	@Override
	protected ISignatureContainer createSignatureContainer(IDocument parentDocument, ERSDocument document)
			throws IOException {
		ISignatureContainer sigContainer = EvidenceRecordContainer.getSignatureContainer(parentDocument,
				document.getLocator());
		// A container built here is given the document's locator, so it refers to the same source
		// as the document.
		if (sigContainer == null) {
			EvidenceRecordContainer container = new EvidenceRecordContainer((IEvidenceRecord) document.getImpl());
			container.setLocator(document.getLocator());
			sigContainer = container;
		}
		return sigContainer;
	}

}
