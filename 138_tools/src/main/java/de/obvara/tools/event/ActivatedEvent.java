package de.obvara.tools.event;

/**
 * Notification that the source was activated.
 */
public class ActivatedEvent extends Event {

	private static final long serialVersionUID = 1L;

	/**
	 * One shared type for all instances; listeners register for it to receive activations.
	 */
	public static final EventType ID = new EventType(ActivatedEvent.class.getName());

	public ActivatedEvent(Object source) {
		super(source);
	}

	@Override
	public EventType getEventType() {
		return ID;
	}
}
