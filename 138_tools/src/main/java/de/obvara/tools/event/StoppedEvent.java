package de.obvara.tools.event;

/**
 * Notification that the source was stopped.
 */
public class StoppedEvent extends Event {

	private static final long serialVersionUID = 1L;

	/**
	 * One shared type for all instances; LifecycleWatchdog arms every watched object for it.
	 */
	public static final EventType ID = new EventType(StoppedEvent.class.getName());

	public StoppedEvent(Object source) {
		super(source);
	}

	@Override
	public EventType getEventType() {
		return ID;
	}
}
