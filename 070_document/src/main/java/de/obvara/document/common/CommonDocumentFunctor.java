/*
 * Base for functors whose receiver is a document. perform casts the call's receiver to IDocument
 * and holds one reference on it while basicPerform runs with the call's arguments. The finally
 * block returns that reference even when basicPerform throws.
 */
package de.obvara.document.common;

import de.obvara.document.model.IDocument;
import de.obvara.tools.functor.CommonFunctor;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.functor.IFunctorCall;

public abstract class CommonDocumentFunctor extends CommonFunctor {

	protected abstract Object basicPerform(IDocument document, IArgs args)
			throws FunctorException;

	/*
	 * @see de.obvara.tools.functor.IFunctor#perform(de.obvara.tools.functor.IFunctorCall)
	 */
	@Override
	public final Object perform(IFunctorCall call) throws FunctorException {
		IDocument document = (IDocument) call.getReceiver();
		Object tracking = document.acquire();
		try {
			return basicPerform(document, call.getArgs());
		} finally {
			document.release(tracking);
		}
	}

}
