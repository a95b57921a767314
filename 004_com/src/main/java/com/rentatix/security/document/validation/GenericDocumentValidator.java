/*
 * Validator that derives the signed document from the processed document and its args. It
 * validates it through the inherited blocking or asynchronous path and wraps the work in a
 * progress activity.
 */
package com.rentatix.security.document.validation;

import de.obvara.document.model.IDocument;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.progress.IProgressMonitor;
import de.obvara.tools.reporter.Reporter;

/**
 * A general document validator that validates the signed document derived
 * from the input document.
 * 
 */
public class GenericDocumentValidator extends CommonDocumentValidator {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	public GenericDocumentValidator(IFactory factory, IDocument<?> document) {
		super(factory, document);
	}

	@Override
	protected void basicRun() throws Exception {
		IProgressMonitor monitor = Reporter
				.get()
				.reportActivityStart(
						Msg.getMessage("GenericDocumentValidator.activity.searching"), //$NON-NLS-1$
						0);

		try {
			ISignedDocument signedDocument = SignedDocument.getSignedDocument(getDocument(),
					getArgs());
			basicValidate(signedDocument);
		} finally {
			// In the non-blocking case the activity ends here, before the asynchronous validation
			// has completed.
			monitor.end();
		}
	}
}
