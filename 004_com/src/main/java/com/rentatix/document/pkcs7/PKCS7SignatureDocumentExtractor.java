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
		// A certificates-only PKCS#7 (.p7c) signs nothing: there is no content to extract or ask
		// for.
		if (document.getPKCS7Signature().getSignerInfosSize() == 0 && document.getSignedContent() == null) {
			return null;
		}
		// Opens the signed content through the shared resolver, so detached content is looked up
		// the same way as in validation.
		return PKCS7SignedDocumentResolver.get()
				.createSignedDocument(document).getDocument();
	}

}
