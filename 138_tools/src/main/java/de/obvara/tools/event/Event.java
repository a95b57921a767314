package de.obvara.tools.event;

import java.io.Serializable;

/**
 * Base class of all notifications sent through {@link INotificationSupport}.
 * <p>
 * An event knows its source and its {@link EventType}. A listener may consume
 * the event; for events that ask for permission (like a stop request) a
 * consumed event counts as vetoed.
 */
public abstract class Event implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * This field is transient, so a deserialized event has a null source.
	 */
	private final transient Object source;

	/**
	 * The field is volatile, so a consume() made on one thread is seen by a sender that checks
	 * isConsumed or isVetoed on another thread.
	 */
	private volatile boolean consumed;

	/**
	 * Create a new event.
	 * 
	 * @param source
	 *            the object that sends the event, may be <code>null</code>
	 */
	protected Event(Object source) {
		super();
		this.source = source;
	}

	/**
	 * Mark this event as consumed (or vetoed).
	 */
	public void consume() {
		consumed = true;
	}

	/**
	 * The type this event is dispatched by.
	 * 
	 * @return the event type
	 */
	public abstract EventType getEventType();

	/**
	 * The object that sent this event.
	 * 
	 * @return the source, may be <code>null</code>
	 */
	public Object getSource() {
		return source;
	}

	/**
	 * <code>true</code> if a listener consumed this event.
	 * 
	 * @return whether the event is consumed
	 */
	public boolean isConsumed() {
		return consumed;
	}

	/**
	 * <code>true</code> if a listener vetoed the request this event stands
	 * for. A listener vetoes by consuming the event.
	 * 
	 * @return whether the event is vetoed
	 */
	public boolean isVetoed() {
		// Veto and consumption share one flag, so a consumed event is always vetoed, whatever kind
		// of event it is.
		return consumed;
	}

	@Override
	public String toString() {
		return getClass().getName() + "[source=" + source + "]"; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
