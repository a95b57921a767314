package de.obvara.security.processor.validation;

import de.obvara.document.model.IDocument;
import de.obvara.security.document.validation.ISignedDocument;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.progress.IProgressMonitor;
import de.obvara.tools.reporter.Reporter;

/**
 * This is a {@link IDocumentValidator} implementation, that locates and inspects the
 * {@link ISignatureContainer} for the {@link IDocumentValidator} target.
 * <p>
 * The strategy to lookup the {@link ISignatureContainer} is provided by the
 * {@link ISignedDocument} defined for the {@link IDocument} type.
 * 
 */
public class GenericDocumentValidator extends CommonDocumentValidator {

	static private final IMessageBundle Msg = PACKAGE.Messages;

	public GenericDocumentValidator(IFactory factory, IDocument document) {
		super(factory, document);
	}

	@Override
	protected void basicRun() throws Exception {
		// The progress activity is ended even if resolving or validating fails. When "block" is
		// false, it may end before validation finishes.
		IProgressMonitor monitor = Reporter.get().reportActivityStart(
				Msg.getMessage("GenericDocumentValidator.activity.searching"),
				0);
		try {
			ISignedDocument signedDoc = de.obvara.security.document.validation.SignedDocument
					.getSignedDocument(getDocument(), getArgs());
			basicValidate(signedDoc);
		} finally {
			monitor.end();
		}
	}

}
