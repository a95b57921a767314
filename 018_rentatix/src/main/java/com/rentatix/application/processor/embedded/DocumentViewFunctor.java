package com.rentatix.application.processor.embedded;

import com.rentatix.application.document.processor.DocumentViewerFactory;

import de.obvara.tools.functor.CommonFunctor;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.FunctorTools;
import de.obvara.tools.functor.IFunctorCall;

/**
 * The document method "view" (see {@link EmbeddedDocumentViewerFactory},
 * {@link BasicEmbeddedDocumentViewer}): launches the viewer of the document of the call with the
 * arguments of the call; the result is the viewer, already started, so that it holds the
 * document.
 */
public class DocumentViewFunctor extends CommonFunctor<Object> {

	@Override
	public Object perform(IFunctorCall call) throws FunctorException {
		// The viewer factory is found by its id and launched with the call's arguments unchanged;
		// what the launch returns is the result of the method.
		return FunctorTools.launch(DocumentViewerFactory.ID, call.getArgs());
	}

}
