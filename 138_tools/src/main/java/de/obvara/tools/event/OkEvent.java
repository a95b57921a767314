package de.obvara.tools.event;

/**
 * Notification that the source (an interaction) completed successfully,
 * optionally with a result.
 */
public class OkEvent extends Event {

	private static final long serialVersionUID = 1L;

	public static final EventType ID = new EventType(OkEvent.class.getName());

	/**
	 * This field is transient, so a deserialized event reports a null result.
	 */
	private final transient Object result;

	public OkEvent(Object source) {
		// This is the same as a result of null.
		this(source, null);
	}

	public OkEvent(Object source, Object result) {
		super(source);
		this.result = result;
	}

	@Override
	public EventType getEventType() {
		return ID;
	}

	/**
	 * The result of the interaction.
	 * 
	 * @return the result, may be <code>null</code>
	 */
	public Object getResult() {
		return result;
	}
}
