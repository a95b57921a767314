package de.obvara.tools.event;

/**
 * Notification that the source was started. A listener may veto by consuming the event where the sender asks for it.
 */
public class StartedEvent extends Event {

	private static final long serialVersionUID = 1L;

	/**
	 * One shared type for all instances; LifecycleWatchdog arms every watched object for it.
	 */
	public static final EventType ID = new EventType(StartedEvent.class.getName());

	public StartedEvent(Object source) {
		super(source);
	}

	@Override
	public EventType getEventType() {
		return ID;
	}
}
