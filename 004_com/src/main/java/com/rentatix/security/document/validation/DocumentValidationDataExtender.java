/*
 * Processor that first checks and consumes the embedding license. It then walks every signature
 * container state of the document's validation state and hands each one to the extender functor,
 * together with the container and the document. The state comes from the "state" argument when
 * given; otherwise it is computed from the signed document derived from the processed document.
 */
package com.rentatix.security.document.validation;

import com.rentatix.security.app.validation.SignatureContainerExtenderFactory;

import de.obvara.document.model.IDocument;
import de.obvara.processor.document.common.CommonDocumentProcessor;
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

/**
 * A document processor that calls the
 * {@link com.rentatix.security.app.validation.SignatureContainerExtenderFactory}
 * on all signature containers
 * 
 * 
 */
public class DocumentValidationDataExtender extends CommonDocumentProcessor {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	public static final String ARG_STATE = "state";

	public DocumentValidationDataExtender(IFactory factory,
			IDocument<?> document) {
		super(factory, document);
	}

	@Override
	protected void basicRun() throws Exception {
		if (!ValidationProduct.isAuthorizedEmbed()) {
			throw new LicenseException(
					"Validation data embedding not licensed!");
		}
		// The allowance is withdrawn before any work, so it is consumed even if extending a
		// container later throws.
		ValidationProduct.withdrawEmbed();

		IProgressMonitor monitor = Reporter
				.get()
				.reportActivityStart(
						Msg.getMessage("DocumentValidationDataExtender.activity.extending"), //$NON-NLS-1$
						0);

		// try/finally ends the progress activity on success and on failure alike.
		try {
			IVSSignedDocument signedDocumentState = getSignedDocumentState();
			for (IVSSignatureContainer signatureContainerState : signedDocumentState
					.getSignatureContainerStates()) {
				extend(signatureContainerState);
			}
			// This is reached only if every container was extended; the first exception aborts the
			// remaining containers and skips ok.
			ok();
		} finally {
			monitor.end();
		}

	}

	/**
	 * Extend the given <code>signatureContainer</code>.
	 * 
	 * @param signatureContainerState
	 * @throws FunctorException
	 */
	protected void extend(IVSSignatureContainer signatureContainerState)
			throws FunctorException {
		// Fresh args for each container, so no value from one extension call carries into the
		// next.
		IArgs args = Args.create();
		args.put("signatureContainer",
				signatureContainerState.getSignatureContainer());
		args.put("signatureContainerState",
				signatureContainerState);
		args.put("document", getDocument());

		FunctorTools.perform(SignatureContainerExtenderFactory.ID, args);
	}

	protected IVSSignedDocument getSignedDocumentState() {
		IVSSignedDocument signedDocument = (IVSSignedDocument) getArgs().get(
				ARG_STATE);
		// Passing a precomputed state under ARG_STATE avoids deriving the signed document again;
		// otherwise its getState result is used.
		if (signedDocument == null) {
			signedDocument = SignedDocument.getSignedDocument(getDocument(), getArgs())
					.getState();
		}
		return signedDocument;
	}

}
