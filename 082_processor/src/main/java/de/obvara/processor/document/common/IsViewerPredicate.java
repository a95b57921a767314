/*
 * Answers true only when the call's arguments carry a request event whose target is an IViewer
 * that checkViewer accepts; a missing event or any other target type gives false.
 */
package de.obvara.processor.document.common;

import de.obvara.processor.document.model.IViewer;
import de.obvara.tools.event.wrapper.EventTools;
import de.obvara.tools.event.wrapper.IRequestEvent;
import de.obvara.tools.functor.CommonFunctor;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.IFunctorCall;

/**
 * A predicate on viewer status.
 * 
 */
public class IsViewerPredicate extends CommonFunctor<Boolean> {
	/**
	 * Hook for subclasses; by default every viewer target passes.
	 */
	protected boolean checkViewer(IViewer aViewer) {
		return true;
	}

	@Override
	public Boolean perform(IFunctorCall call) throws FunctorException {
		IRequestEvent event = EventTools.getJEvent(call.getArgs());
		if (event == null) {
			return Boolean.valueOf(false);
		} else {
			Object target = event.getTarget();
			if (target instanceof IViewer) {
				return checkViewer((IViewer) target);
			} else {
				return Boolean.valueOf(false);
			}
		}
	}
}
