package de.obvara.processor.document.common;

import de.obvara.document.common.DocumentTools;
import de.obvara.processor.document.model.IDocumentProcessor;
import de.obvara.processor.model.IProcessor;
import de.obvara.tools.factory.CommonDispatchingFactory;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.IInvocationSupport;

/**
 * An abstract base class for {@link CommonDispatchingFactory} implementations
 * that return {@link IProcessor} instances based on dynamic double dispatch on
 * both the factory and the ARG_DOCUMENT.
 * 
 */
public abstract class DocumentDispatchingFactory extends CommonDispatchingFactory {

	@Override
	protected IInvocationSupport getDoubleDispatchTarget(IArgs theArgs)
			throws Exception {
		// The dispatch uses the document from ARG_DOCUMENT, or the current document when the
		// argument is absent.
		return DocumentTools.getDocumentOrCurrent(theArgs,
				IDocumentProcessor.ARG_DOCUMENT);
	}

	@Override
	public Class getResultType() {
		// Dispatched results are declared as processors whatever the document type.
		return IProcessor.class;
	}
}
