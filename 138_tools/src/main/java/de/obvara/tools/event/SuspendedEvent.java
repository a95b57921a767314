package de.obvara.tools.event;

/**
 * Notification that the source suspended its work.
 */
public class SuspendedEvent extends Event {

	private static final long serialVersionUID = 1L;

	/**
	 * One shared type for all instances; listeners register for it to receive suspensions.
	 */
	public static final EventType ID = new EventType(SuspendedEvent.class.getName());

	public SuspendedEvent(Object source) {
		super(source);
	}

	@Override
	public EventType getEventType() {
		return ID;
	}
}
