/*
 * Saves a document by passing the call's arguments to the functor registered under the saver
 * factory name and returning its result. The document parameter is not read here.
 */
package com.rentatix.application.interactive;

import de.obvara.document.common.CommonDocumentFunctor;
import de.obvara.document.model.IDocument;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.FunctorTools;
import de.obvara.tools.functor.IArgs;

public class ApplicationFunctorSave extends CommonDocumentFunctor {
	protected Object basicPerform(IDocument document, IArgs args) throws FunctorException {
		return FunctorTools.perform("com.rentatix.application.document.processor.DocumentSaverFactory", args);
	}
}
