package de.obvara.tools.event.wrapper;

import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventType;
import de.obvara.tools.functor.IArgs;

/**
 * The standard {@link IRequestEvent}, handed to scripts and actions in the
 * arguments of a call (see {@link EventTools#getJEvent(IArgs)}).
 */
public class RequestEvent extends Event implements IRequestEvent {

	private static final long serialVersionUID = 1L;

	/**
	 * Default event type, used by the one-argument constructor, which also leaves the name null.
	 */
	public static final EventType ID = new EventType(RequestEvent.class.getName());

	/**
	 * Args, target and value are transient: a deserialized request has them null, while event type
	 * and name survive.
	 */
	private transient IArgs args;

	private final EventType eventType;

	private final String name;

	private transient Object target;

	private transient Object value;

	public RequestEvent(Object source) {
		// Same as RequestEvent(source, ID, null).
		this(source, ID, null);
	}

	/**
	 * Create a request of a special type.
	 * 
	 * @param source
	 *            the sender
	 * @param eventType
	 *            the event type
	 * @param name
	 *            the name of the request, may be <code>null</code>
	 */
	public RequestEvent(Object source, EventType eventType, String name) {
		super(source);
		this.eventType = eventType;
		this.name = name;
	}

	/**
	 * The arguments of the call this request belongs to.
	 * 
	 * @return the arguments, may be <code>null</code>
	 */
	public IArgs getArgs() {
		return args;
	}

	@Override
	public EventType getEventType() {
		return eventType;
	}

	/**
	 * The name of the request.
	 * 
	 * @return the name, may be <code>null</code>
	 */
	public String getName() {
		return name;
	}

	@Override
	public Object getTarget() {
		return target;
	}

	@Override
	public Object getValue() {
		return value;
	}

	public void setArgs(IArgs args) {
		this.args = args;
	}

	public void setTarget(Object target) {
		this.target = target;
	}

	@Override
	public void setValue(Object value) {
		this.value = value;
	}
}
