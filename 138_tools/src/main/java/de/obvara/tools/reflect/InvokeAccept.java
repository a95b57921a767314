package de.obvara.tools.reflect;

import de.obvara.tools.event.EventType;
import de.obvara.tools.functor.IArgs;

/**
 * Sent after a method was called on the receiver.
 */
public class InvokeAccept extends InvokeEvent {

	/**
	 * The event type is keyed by the class name.
	 */
	public static final EventType ID = new EventType(InvokeAccept.class.getName());

	private static final long serialVersionUID = 1L;

	/**
	 * Transient: after deserialization the exception and result are null.
	 */
	private final transient Throwable exception;

	private final transient Object result;

	public InvokeAccept(final Object receiver, final String methodName, final IArgs args, final Object result,
			final Throwable exception) {
		super(receiver, methodName, args);
		this.result = result;
		this.exception = exception;
	}

	@Override
	public EventType getEventType() {
		return ID;
	}

	/**
	 * The exception the call ended with, or null.
	 */
	public Throwable getException() {
		return exception;
	}

	/**
	 * The result of the call.
	 */
	public Object getResult() {
		return result;
	}
}
