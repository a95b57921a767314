package de.obvara.tools.event;

import de.obvara.tools.functor.IArgs;

/**
 * A named message with arguments, sent by the source to its listeners.
 */
public class MessageEvent extends Event {

	private static final long serialVersionUID = 1L;

	public static final EventType ID = new EventType(MessageEvent.class.getName());

	/**
	 * This field is transient, so a deserialized message keeps its name but has null args.
	 */
	private final transient IArgs args;

	private final String name;

	/**
	 * The name and args are stored unchecked; either may be null.
	 */
	public MessageEvent(Object source, String name, IArgs args) {
		super(source);
		this.name = name;
		this.args = args;
	}

	/**
	 * The arguments of the message.
	 * 
	 * @return the arguments, may be <code>null</code>
	 */
	public IArgs getArgs() {
		return args;
	}

	@Override
	public EventType getEventType() {
		return ID;
	}

	/**
	 * The name of the message.
	 * 
	 * @return the name
	 */
	public String getName() {
		return name;
	}
}
