package de.obvara.tools.event;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper that keeps the listeners of an {@link INotificationSupport} object
 * and delivers events to them.
 * <p>
 * A listener registered for a type gets the events of that type, a listener
 * registered for {@link EventType#ALWAYS} gets all events. Listeners are
 * called in the order of registration on the thread that triggers the event;
 * exceptions thrown by listeners are passed on to the caller. The listeners
 * may register and unregister while an event is delivered.
 */
public class EventDispatcher implements INotificationSupport,
		INotificationListener<Event> {

	/**
	 * One registration.
	 */
	private static final class Registration {
		private final INotificationListener listener;

		private final EventType type;

		Registration(EventType type, INotificationListener listener) {
			this.type = type;
			this.listener = listener;
		}

		boolean accepts(EventType eventType) {
			// A registration for ALWAYS accepts every type. Otherwise types match by name through
			// EventType.equals.
			return EventType.ALWAYS.equals(type) || type.equals(eventType);
		}

		boolean matches(EventType otherType, INotificationListener otherListener) {
			// Listeners are compared with equals, so two equal listener objects count as one
			// registration for the same type.
			return type.equals(otherType) && listener.equals(otherListener);
		}
	}

	private final Object owner;

	private final List<Registration> registrations = new ArrayList<>();

	/**
	 * Create a dispatcher for <code>owner</code>.
	 * 
	 * @param owner
	 *            the object whose listeners are kept here; it is the source of
	 *            the events created by {@link #triggerChanged}
	 */
	public EventDispatcher(Object owner) {
		super();
		this.owner = owner;
	}

	@Override
	public <T extends Event> void addNotificationListener(
			EventType<? extends T> type, INotificationListener<T> listener) {
		// A null type or listener is ignored and never registered.
		if (type == null || listener == null) {
			return;
		}
		synchronized (registrations) {
			// Adding the same type and listener again does nothing, so each pair is called once
			// per event. A listener registered both for a type and for ALWAYS is still called
			// twice.
			for (Registration registration : registrations) {
				if (registration.matches(type, listener)) {
					return;
				}
			}
			registrations.add(new Registration(type, listener));
		}
	}

	/**
	 * Register all current listeners at <code>target</code>, with the types
	 * they are registered for here.
	 * 
	 * @param target
	 *            the object that takes over the listeners
	 */
	public void attach(INotificationSupport target) {
		// This works on a copy, so target may call back into this dispatcher while the loop runs.
		for (Registration registration : snapshot()) {
			target.addNotificationListener(registration.type,
					registration.listener);
		}
	}

	/**
	 * Remove all listeners.
	 */
	public void clear() {
		synchronized (registrations) {
			registrations.clear();
		}
	}

	/**
	 * The object that owns this dispatcher.
	 * 
	 * @return the owner
	 */
	public Object getOwner() {
		return owner;
	}

	/**
	 * Deliver <code>event</code>; lets the dispatcher forward the events of
	 * another object as a listener.
	 */
	@Override
	public void handleEvent(Event event) {
		// Forwarded events keep their own source; the owner does not replace it.
		triggerEvent(event);
	}

	/**
	 * <code>true</code> if no listener is registered.
	 * 
	 * @return whether there are no listeners
	 */
	public boolean isEmpty() {
		synchronized (registrations) {
			return registrations.isEmpty();
		}
	}

	@Override
	public <T extends Event> void removeNotificationListener(
			EventType<? extends T> type, INotificationListener<T> listener) {
		if (type == null || listener == null) {
			return;
		}
		synchronized (registrations) {
			// Only the exact type is removed. A listener registered for ALWAYS must be removed
			// with ALWAYS.
			registrations.removeIf(r -> r.matches(type, listener));
		}
	}

	/**
	 * The number of registrations.
	 * 
	 * @return the number of registered listeners
	 */
	public int size() {
		synchronized (registrations) {
			return registrations.size();
		}
	}

	/**
	 * The copy is taken under the lock and then iterated without it. Listeners can therefore add
	 * or remove registrations during delivery without a ConcurrentModificationException.
	 */
	private List<Registration> snapshot() {
		synchronized (registrations) {
			return new ArrayList<>(registrations);
		}
	}

	/**
	 * Send an {@link AttributeChangedEvent} with the owner as source.
	 * 
	 * @param attribute
	 *            the attribute that changed
	 * @param oldValue
	 *            the old value
	 * @param newValue
	 *            the new value
	 */
	public void triggerChanged(Object attribute, Object oldValue,
			Object newValue) {
		triggerEvent(new AttributeChangedEvent<Object, Object>(owner, attribute,
				oldValue, newValue));
	}

	/**
	 * Deliver <code>event</code> to all listeners registered for its type and
	 * to all listeners registered for {@link EventType#ALWAYS}.
	 * 
	 * @param event
	 *            the event
	 */
	public void triggerEvent(Event event) {
		if (event == null) {
			return;
		}
		EventType type = event.getEventType();
		// A listener removed during delivery may still get this event; one added during delivery
		// gets only later events. An exception from a listener ends the loop, so the listeners
		// after it miss the event.
		for (Registration registration : snapshot()) {
			if (registration.accepts(type)) {
				registration.listener.handleEvent(event);
			}
		}
	}
}
