/*
 * Base for save functors: the inherited perform holds a reference on the document, and
 * basicPerform reads the optional "locator" argument through ArgTools with the document locator
 * factory before passing document, locator and all arguments to basicSave.
 */
package de.obvara.document.common;

import de.obvara.document.model.IDocument;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ILocator;

public abstract class CommonSaveFunctor extends CommonDocumentFunctor {

	public static final String ARG_LOCATOR = "locator";

	/**
	 * @see de.obvara.document.common.CommonDocumentFunctor#basicPerform(de.obvara.document.model.IDocument,
	 *      de.obvara.tools.functor.IArgs)
	 */
	@Override
	protected Object basicPerform(IDocument document, IArgs args)
			throws FunctorException {
		return basicSave(document, ArgTools.getLocator(args, ARG_LOCATOR,
				null, DocumentLocatorFactory.get()), args);
	}

	protected abstract Object basicSave(IDocument document, ILocator locator,
			IArgs args) throws FunctorException;

}
