/*
 * Validates a PKCS#7 signature document by resolving the signed document it refers to and passing
 * that to the common validation. Progress is reported as an activity that is ended in every case.
 */
package de.obvara.security.document.type.pkcs7.validation;

import de.obvara.document.model.IDocument;
import de.obvara.document.type.pkcs7.PKCS7SignatureDocument;
import de.obvara.document.type.pkcs7.PKCS7SignedDocumentResolver;
import de.obvara.security.document.validation.ISignedDocument;
import de.obvara.security.processor.validation.CommonDocumentValidator;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.progress.IProgressMonitor;
import de.obvara.tools.reporter.Reporter;

/**
 * A document validator for PKCS#7 signature documents.
 */
public class PKCS7DocumentValidator extends CommonDocumentValidator {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	public PKCS7DocumentValidator(IFactory factory, IDocument document) {
		super(factory, document);
	}

	@Override
	protected void basicRun() throws Exception {
		IProgressMonitor monitor = Reporter.get().reportActivityStart(
				Msg.getMessage("PKCS7DocumentValidator.activity.searching"), //$NON-NLS-1$
				0);
		// This stays null when resolving fails, so finally only releases a document that was
		// actually obtained.
		IDocument<?> validatedDocument = null;
		try {
			ISignedDocument signedDoc = PKCS7SignedDocumentResolver.get()
					.createSignedDocument(getDocument());
			validatedDocument = signedDoc.getDocument();
			basicValidate(signedDoc);
		} finally {
			if (validatedDocument != null) {
				validatedDocument.release(validatedDocument);
			}
			monitor.end();
		}
	}

	@Override
	public PKCS7SignatureDocument getDocument() {
		return (PKCS7SignatureDocument) super.getDocument();
	}
}
