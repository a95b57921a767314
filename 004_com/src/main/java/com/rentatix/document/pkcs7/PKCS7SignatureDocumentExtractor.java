package com.rentatix.document.pkcs7;

import com.rentatix.application.processor.embedded.CommonDocumentExtractor;

import de.obvara.document.model.IDocument;
import de.obvara.tools.factory.IFactory;

/**
 * A document processor that extracts the signed content from a CMS document
 */
public class PKCS7SignatureDocumentExtractor extends
		CommonDocumentExtractor<PKCS7SignatureDocument> {

	public PKCS7SignatureDocumentExtractor(IFactory factory, IDocument document) {
		super(factory, document);
	}

	/**
	 * Resolve the signed content of the signature document.
	 *
	 * @param document
	 *            The signature document whose signed content is extracted.
	 */
	@Override
	protected IDocument extractDocument(PKCS7SignatureDocument document)
			throws Exception {
		// Opens the signed content through the shared resolver, so detached content is looked up
		// the same way as in validation.
		return PKCS7SignedDocumentResolver.get()
				.createSignedDocument(document).getDocument();
	}

}
