package de.obvara.document.type.pkcs7;

import de.obvara.document.model.IDocument;
import de.obvara.security.document.type.pkcs7.common.CommonDocumentExtractor;
import de.obvara.security.document.validation.ISignedDocument;
import de.obvara.tools.factory.IFactory;

public class PKCS7SignatureDocumentExtractor extends
		CommonDocumentExtractor<PKCS7SignatureDocument> {

	/**
	 * Create a extractor instance and associate it with the given document.
	 * 
	 * @param factory
	 *            The factory creating this instance.
	 * @param doc
	 *            The document associated with this processor.
	 */
	public PKCS7SignatureDocumentExtractor(IFactory factory, IDocument doc) {
		super(factory, doc);
	}

	/**
	 * Extract the signed contents from the PKCS#7 signature document.
	 * 
	 * @param baseDoc
	 *            The base document.
	 * 
	 * @return The signed document.
	 */
	@Override
	protected IDocument extractDocument(PKCS7SignatureDocument baseDoc)
			throws Exception {
		// Signature verification and content lookup are delegated to the shared resolver
		// singleton.
		ISignedDocument signedDoc = PKCS7SignedDocumentResolver.get()
				.createSignedDocument(baseDoc);
		return signedDoc.getDocument();
	}

}
