package com.rentatix.security.document.signing;

import de.obvara.document.model.IDocument;
import de.obvara.processor.model.IProcessor;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.signature.ISignatureContainer;

/**
 * A session for signing multiple documents.
 * <p>
 * Use a document signing session in order to use the same
 * digest signer across multiple signing operations of
 * {@link IDocument} instances.
 */
public interface IDocumentSignerSession extends IProcessor {

	/**
	 * @return The static signer instance of this document signer session.
	 */
	public ISigner getSigner();

	/**
	 * @param doc The document to be signed.
	 * @return The signed container.
	 * @throws DocumentSignerException
	 */
	public ISignatureContainer sign(IDocument doc) throws DocumentSignerException;


}
