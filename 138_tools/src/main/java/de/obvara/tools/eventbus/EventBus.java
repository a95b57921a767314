package de.obvara.tools.eventbus;

import de.obvara.tools.event.Event;
import de.obvara.tools.event.INotificationListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A process wide bus: registered subscribers that are
 * {@link INotificationListener}s receive the events posted to the bus.
 */
public class EventBus {

	private static final EventBus ACTIVE = new EventBus();

	/**
	 * The process wide bus.
	 * 
	 * @return the bus
	 */
	public static EventBus get() {
		return ACTIVE;
	}

	private final List<Object> subscribers = new ArrayList<>();

	protected EventBus() {
		super();
	}

	/**
	 * Deliver <code>event</code> to all subscribers that listen to events.
	 * 
	 * @param event
	 *            the event
	 */
	public void post(Event event) {
		List<Object> current;
		synchronized (subscribers) {
			// Copy under the lock, so handlers run without holding it and may register or
			// unregister during delivery without breaking the loop.
			current = new ArrayList<>(subscribers);
		}
		for (Object subscriber : current) {
			// Subscribers that are not listeners stay registered but receive nothing.
			if (subscriber instanceof INotificationListener) {
				((INotificationListener) subscriber).handleEvent(event);
			}
		}
	}

	/**
	 * Add <code>subscriber</code>; registering twice has no effect.
	 * 
	 * @param subscriber
	 *            the subscriber
	 */
	public void register(Object subscriber) {
		synchronized (subscribers) {
			// contains uses equals, so equal subscribers count as one registration.
			if (!subscribers.contains(subscriber)) {
				subscribers.add(subscriber);
			}
		}
	}

	/**
	 * Remove <code>subscriber</code>.
	 * 
	 * @param subscriber
	 *            the subscriber
	 */
	public void unregister(Object subscriber) {
		synchronized (subscribers) {
			subscribers.remove(subscriber);
		}
	}
}
