/*
 * Validates a PKCS#7 signature document. It resolves the signed content through
 * PKCS7SignedDocumentResolver and passes the resulting signed document to the inherited
 * basicValidate. A progress activity stays open for the whole run, and the resolved content
 * document is released afterwards whether validation succeeds or throws.
 */
package com.rentatix.security.method.pkcs7.validation;

import com.rentatix.document.pkcs7.PKCS7SignatureDocument;
import com.rentatix.document.pkcs7.PKCS7SignedDocumentResolver;
import com.rentatix.security.document.validation.CommonDocumentValidator;
import com.rentatix.security.document.validation.ISignedDocument;

import de.obvara.document.model.IDocument;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.progress.IProgressMonitor;
import de.obvara.tools.reporter.Reporter;

public class PKCS7DocumentValidator extends CommonDocumentValidator {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	public PKCS7DocumentValidator(IFactory factory, IDocument document) {
		super(factory, document);
	}

	@Override
	protected void basicRun() throws Exception {
		IProgressMonitor monitor = Reporter.get().reportActivityStart(
				Msg.getMessage("PKCS7DocumentValidator.activity.searching"), 0); //$NON-NLS-1$
		// Stays null until resolution succeeds, so the finally block releases only a document that
		// was actually obtained.
		IDocument document = null;
		try {
			ISignedDocument signedDocument = PKCS7SignedDocumentResolver.get()
					.createSignedDocument(getDocument());
			document = signedDocument.getDocument();
			basicValidate(signedDocument);
		} finally {
			if (document != null) {
				document.release(document);
			}
			monitor.end();
		}
	}

	@Override
	public PKCS7SignatureDocument getDocument() {
		return (PKCS7SignatureDocument) super.getDocument();
	}
}
