/*
 * Base for functors whose receiver is a document type: perform casts the call's receiver to
 * IDocumentType and passes it with the call's arguments to basicPerform, without taking any
 * reference.
 */
package de.obvara.document.common;

import de.obvara.document.model.IDocumentType;
import de.obvara.tools.functor.CommonFunctor;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.functor.IFunctorCall;

public abstract class CommonDocumentTypeFunctor extends CommonFunctor {

	protected abstract Object basicPerform(IDocumentType documentType,
			IArgs args) throws FunctorException;

	/*
	 * @see de.obvara.tools.functor.IFunctor#perform(de.obvara.tools.functor.IFunctorCall)
	 */
	@Override
	public final Object perform(IFunctorCall call) throws FunctorException {
		return basicPerform((IDocumentType) call.getReceiver(), call.getArgs());
	}

}
