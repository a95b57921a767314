package de.obvara.tools.event;

/**
 * Notification that the source was destroyed and must no longer be used.
 */
public class DestroyedEvent extends Event {

	private static final long serialVersionUID = 1L;

	/**
	 * One shared type for all instances; listeners register for it to receive destructions.
	 */
	public static final EventType ID = new EventType(DestroyedEvent.class.getName());

	public DestroyedEvent(Object source) {
		super(source);
	}

	@Override
	public EventType getEventType() {
		return ID;
	}
}
