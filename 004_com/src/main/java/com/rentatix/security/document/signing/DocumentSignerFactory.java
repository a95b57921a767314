/*
 * Dispatching factory tied to the per-document method named "Signer", which DocumentSignerSession
 * also invokes directly on documents. It reports IDocumentSigner as its result type.
 */
package com.rentatix.security.document.signing;

import de.obvara.document.model.IDocumentType;
import de.obvara.processor.document.common.DocumentDispatchingFactory;
import de.obvara.tools.message.IMessageBundle;

public class DocumentSignerFactory extends DocumentDispatchingFactory
		implements IDocumentSignerFactory {

	public static final String ID = DocumentSignerFactory.class.getName();

	public static final String METHOD_SIGNER = "Signer";

	private static final IMessageBundle Msg = PACKAGE.Messages;

	protected String getMethodName() {
		return METHOD_SIGNER;
	}

	@Override
	public Class getResultType() {
		return IDocumentSigner.class;
	}

	@Override
	public boolean supports(IDocumentType documentType) {
		// Returns false for every document type, including null.
		return false;
	}

}
