/*
 * Document processor that embeds validation data for each signature container of a document. It
 * checks and consumes an embedding license, takes the document's validation state either from the
 * state argument or from the signed document built for it, and hands every container state to the
 * sub-processor registered under the SignatureContainerExtenderFactory id.
 */
package de.obvara.security.processor.validation;

import de.obvara.document.model.IDocument;
import de.obvara.processor.document.common.CommonDocumentProcessor;
import de.obvara.security.document.validation.ISignedDocument;
import de.obvara.security.document.validation.IVSDocument;
import de.obvara.security.validation.IVSSignatureContainer;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.FunctorTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.license.LicenseException;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.progress.IProgressMonitor;
import de.obvara.tools.reporter.Reporter;

public class DocumentValidationDataExtender extends CommonDocumentProcessor {

	static private final IMessageBundle Msg = PACKAGE.Messages;

	public static final String ARG_STATE = "state";

	public DocumentValidationDataExtender(IFactory factory, IDocument document) {
		super(factory, document);
	}

	@Override
	protected void basicRun() throws Exception {
		if (!ValidationProduct.isAuthorizedEmbed()) {
			throw new LicenseException("Validation data embedding not licensed!");
		}
		// The license is withdrawn before any container is extended, so it is consumed even when
		// extension fails later.
		ValidationProduct.withdrawEmbed();

		IProgressMonitor monitor = Reporter.get().reportActivityStart(
				Msg.getMessage("DocumentValidationDataExtender.activity.extending"),
				0);
		try {

			IVSDocument signedDocState = getSignedDocumentState();
			// An exception from one container stops the loop and skips ok; with no containers the
			// run succeeds without extending anything.
			for (IVSSignatureContainer containerState : signedDocState
					.getSignatureContainerStates()) {
				extend(containerState);
			}
			ok();
		} finally {
			monitor.end();
		}
	}

	protected void extend(IVSSignatureContainer containerState) throws FunctorException {
		// Fresh arguments per container, so the sub-processor sees only this container, its state
		// and the document, not the caller's arguments.
		IArgs localArgs = Args.create();
		localArgs.put("signatureContainer", containerState
				.getSignatureContainer());
		localArgs.put("signatureContainerState",
				containerState);
		localArgs.put("document", getDocument());
		// delegate action to sub-processor
		FunctorTools.perform(SignatureContainerExtenderFactory.ID, localArgs);
	}

	protected IVSDocument getSignedDocumentState() {
		IVSDocument state = (IVSDocument) getArgs().get(ARG_STATE);
		if (state == null) {
			ISignedDocument signedDoc = de.obvara.security.document.validation.SignedDocument
					.getSignedDocument(getDocument(), getArgs());
			state = signedDoc.getState();
		}
		return state;
	}
}
