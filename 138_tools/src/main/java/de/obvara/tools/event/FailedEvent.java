package de.obvara.tools.event;

/**
 * Notification that the work of the source failed.
 */
public class FailedEvent extends Event {

	private static final long serialVersionUID = 1L;

	public static final EventType ID = new EventType(FailedEvent.class.getName());

	private final Throwable exception;

	public FailedEvent(Object source, Throwable exception) {
		super(source);
		this.exception = exception;
	}

	@Override
	public EventType getEventType() {
		return ID;
	}

	/**
	 * The reason of the failure.
	 * 
	 * @return the exception, may be <code>null</code>
	 */
	public Throwable getException() {
		return exception;
	}
}
