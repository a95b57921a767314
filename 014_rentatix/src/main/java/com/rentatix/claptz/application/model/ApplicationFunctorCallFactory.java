/*
 * Wraps the given args in a request event whose target is the active application subject, so the
 * functor can reach the subject through the args.
 */
package com.rentatix.claptz.application.model;

import de.obvara.tools.event.wrapper.RequestEvent;
import de.obvara.tools.facade.FacadeTools;
import de.obvara.tools.functor.FunctorCall;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.functor.IFunctor;
import de.obvara.tools.functor.IFunctorCall;
import de.obvara.tools.functor.IFunctorCallFactory;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * Create a functor call for a function with an event facade in its signature.
 * 
 */
public class ApplicationFunctorCallFactory implements IFunctorCallFactory {

	public IFunctorCall createFunctorCall(IFunctor functor, Object instance,
			IArgs args) throws ObjectCreationException {
		RequestEvent event = new RequestEvent(instance);
		event.setTarget(ApplicationTools.getApplicationSubject());
		event.setArgs(args);
		Object facade = FacadeTools.createFacade(event);
		// Mutates the caller's args in place, replacing any existing "event" and "jEvent" entries
		// with the facade and the raw event; that same args object goes into the FunctorCall.
		args.put("event", facade);
		args.put("jEvent", event);
		return new FunctorCall(instance, args);
	}
}
