/*
 * Creates DigestDocumentSigner instances and tells the signing framework what it handles:
 * documents whose type id equals the digest document type id, and any format for which
 * CMSSignatureContainerBuilder returns a builder factory.
 */
package de.obvara.security.document.type.digest.signature;

import de.obvara.document.model.IDocument;
import de.obvara.document.model.IDocumentType;
import de.obvara.document.type.digest.DigestDocument;
import de.obvara.document.type.digest.DigestDocumentType;
import de.obvara.security.method.cms.signature.CMSSignatureContainerBuilder;
import de.obvara.security.processor.signature.CommonDocumentSignerFactory;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

public class DigestDocumentSignerFactory extends CommonDocumentSignerFactory {

	@Override
	protected DigestDocumentSigner basicCreateDocumentProcessor(
			IDocument document, IArgs args) throws ObjectCreationException {
		return new DigestDocumentSigner(this,
				(DigestDocument) document);
	}

	@Override
	public boolean supports(IDocumentType docType) {
		return DigestDocumentType.ID.equals(docType.getId());
	}

	@Override
	public boolean supports(String format) {
		try {
			// A lookup that throws ObjectCreationException counts as an unsupported format instead
			// of propagating.
			return CMSSignatureContainerBuilder.getFactory(format) != null;
		} catch (ObjectCreationException e) {
			return false;
		}
	}

}
