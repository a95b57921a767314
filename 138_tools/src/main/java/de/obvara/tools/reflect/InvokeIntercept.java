package de.obvara.tools.reflect;

import de.obvara.tools.event.EventType;
import de.obvara.tools.functor.IArgs;

/**
 * Sent before a method is called on the receiver; a listener that consumes (vetoes) it takes over
 * the call and may set its result.
 */
public class InvokeIntercept extends InvokeEvent {

	public static final EventType ID = new EventType(InvokeIntercept.class.getName());

	private static final long serialVersionUID = 1L;

	/**
	 * Null until a vetoing listener sets it. Transient, so it is not serialized.
	 */
	private transient Object result;

	public InvokeIntercept(final Object receiver, final String methodName, final IArgs args) {
		super(receiver, methodName, args);
	}

	@Override
	public EventType getEventType() {
		return ID;
	}

	/**
	 * The result set by the listener that vetoed the call.
	 */
	public Object getResult() {
		return result;
	}

	/**
	 * Set the result of the vetoed call.
	 */
	public void setResult(final Object result) {
		this.result = result;
	}
}
