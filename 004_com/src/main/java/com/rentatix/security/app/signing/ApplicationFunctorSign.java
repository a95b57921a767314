/*
 * Runs the document-signer wizard, handing this functor's arguments straight to it.
 */
package com.rentatix.security.app.signing;

import com.rentatix.claptz.common.wizard.WizardTools;
import com.rentatix.security.document.signing.ui.DocumentSignerWizardFactory;

import de.obvara.document.common.CommonDocumentFunctor;
import de.obvara.document.model.IDocument;
import de.obvara.tools.functor.FunctorCancelledException;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.IArgs;

/**
 * Perform signature operation for the current document.
 */
public class ApplicationFunctorSign extends CommonDocumentFunctor {

	@Override
	protected Object basicPerform(IDocument document, IArgs args) throws FunctorException {
		// A cancelled wizard is swallowed, so cancelling ends the call quietly rather than as an
		// error.
		try {
			WizardTools.processWizardFactoryId(DocumentSignerWizardFactory.ID, args);
		} catch (FunctorCancelledException e) {
			// ignore
		}
		// The result is null whether the wizard finished or was cancelled.
		return null;
	}

}
