package de.obvara.tools.event;

/**
 * Notification that the source was deactivated.
 */
public class DeactivatedEvent extends Event {

	private static final long serialVersionUID = 1L;

	/**
	 * One shared type for all instances; listeners register for it to receive deactivations.
	 */
	public static final EventType ID = new EventType(DeactivatedEvent.class.getName());

	public DeactivatedEvent(Object source) {
		super(source);
	}

	@Override
	public EventType getEventType() {
		return ID;
	}
}
