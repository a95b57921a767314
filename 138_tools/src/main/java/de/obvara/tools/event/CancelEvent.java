package de.obvara.tools.event;

/**
 * Notification that the source (an interaction) was cancelled.
 */
public class CancelEvent extends Event {

	private static final long serialVersionUID = 1L;

	/**
	 * One shared type for all instances; listeners register for it to receive cancellations.
	 */
	public static final EventType ID = new EventType(CancelEvent.class.getName());

	public CancelEvent(Object source) {
		super(source);
	}

	@Override
	public EventType getEventType() {
		return ID;
	}
}
