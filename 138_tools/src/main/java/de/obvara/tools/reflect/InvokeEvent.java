package de.obvara.tools.reflect;

import de.obvara.tools.event.Event;
import de.obvara.tools.functor.IArgs;

/**
 * Base of the events about the call of a method by name on a receiver.
 */
public abstract class InvokeEvent extends Event {

	/**
	 * The method called.
	 */
	public static class MethodRef {

		private final String name;

		public MethodRef(final String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		@Override
		public String toString() {
			return name;
		}
	}

	private static final long serialVersionUID = 1L;

	/**
	 * Transient: after deserialization the arguments are null, while the method name is kept.
	 */
	private final transient IArgs args;

	private final MethodRef method;

	protected InvokeEvent(final Object receiver, final String methodName, final IArgs args) {
		super(receiver);
		this.method = new MethodRef(methodName);
		this.args = args;
	}

	/**
	 * The arguments of the call.
	 */
	public IArgs getArgs() {
		return args;
	}

	/**
	 * The method called.
	 */
	public MethodRef getMethod() {
		return method;
	}

	/**
	 * The object the method is called on (the source of the event).
	 */
	public Object getReceiver() {
		// The receiver is kept as the event source.
		return getSource();
	}
}
