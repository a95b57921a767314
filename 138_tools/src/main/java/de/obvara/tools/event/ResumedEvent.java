package de.obvara.tools.event;

/**
 * Notification that the source resumed its work.
 */
public class ResumedEvent extends Event {

	private static final long serialVersionUID = 1L;

	/**
	 * One shared type for all instances; listeners register for it to receive resumptions.
	 */
	public static final EventType ID = new EventType(ResumedEvent.class.getName());

	public ResumedEvent(Object source) {
		super(source);
	}

	@Override
	public EventType getEventType() {
		return ID;
	}
}
