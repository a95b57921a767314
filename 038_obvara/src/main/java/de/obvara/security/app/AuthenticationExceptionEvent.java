package de.obvara.security.app;

import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventType;

/**
 * Sent by an application whose authentication failed, so that listeners can drop a cached secret.
 */
public class AuthenticationExceptionEvent extends Event {

	private static final long serialVersionUID = 1L;

	/**
	 * The type is keyed by the fully qualified class name, so moving or renaming the class changes
	 * the event type.
	 */
	public static final EventType<AuthenticationExceptionEvent> ID = new EventType<>(
			AuthenticationExceptionEvent.class.getName());

	private final AuthenticationException exception;

	public AuthenticationExceptionEvent(Object source, AuthenticationException exception) {
		super(source);
		// Stored as given; may be null if the sender passes none.
		this.exception = exception;
	}

	@Override
	public EventType getEventType() {
		return ID;
	}

	public AuthenticationException getException() {
		return exception;
	}

}
