/*
 * Document functor that opens the timestamp creator wizard, found by its factory id, with the
 * call's arguments, and returns null.
 */
package com.rentatix.security.app.timestamp;

import com.rentatix.claptz.common.wizard.WizardTools;
import com.rentatix.security.document.timestamp.ui.DocumentTimestampCreatorWizardFactory;

import de.obvara.document.common.CommonDocumentFunctor;
import de.obvara.document.model.IDocument;
import de.obvara.tools.functor.FunctorCancelledException;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.IArgs;

public class ApplicationFunctorCreateTimestamp extends CommonDocumentFunctor {

	@Override
	protected Object basicPerform(IDocument document, IArgs locatorDevice)
			throws FunctorException {
		try {
			WizardTools.processWizardFactoryId(
					DocumentTimestampCreatorWizardFactory.ID,
					locatorDevice);
		} catch (FunctorCancelledException e) {
			// If the user cancels the wizard, the exception is swallowed and the functor still
			// returns null.
			;
		}
		return null;
	}

}
