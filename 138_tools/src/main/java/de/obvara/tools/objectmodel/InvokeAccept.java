package de.obvara.tools.objectmodel;

import de.obvara.tools.functor.IArgs;

/**
 * Triggered after a method was invoked through
 * {@link ObjectModelTools#invokeIntercept(Object, de.obvara.tools.event.EventDispatcher, String, IArgs)};
 * it shares the event type {@link #ID} with {@link de.obvara.tools.reflect.InvokeAccept}.
 */
public class InvokeAccept extends de.obvara.tools.reflect.InvokeAccept {

	private static final long serialVersionUID = 1L;

	/**
	 * Sent from a finally block: the result is null when <code>exception</code> is set.
	 */
	public InvokeAccept(Object receiver, String methodName, IArgs args, Object result, Throwable exception) {
		super(receiver, methodName, args, result, exception);
	}

}
