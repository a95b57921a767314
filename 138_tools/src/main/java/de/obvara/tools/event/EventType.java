package de.obvara.tools.event;

import java.io.Serializable;

/**
 * The key a listener registers for; events of a type are delivered to the
 * listeners registered for that type and to those registered for
 * {@link #ALWAYS}.
 * <p>
 * Two event types with the same name are equal.
 * 
 * @param <T>
 *            the kind of event dispatched by this type
 */
public class EventType<T extends Event> implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Listeners registered for this type receive every event.
	 */
	public static final EventType ALWAYS = new EventType(
			EventType.class.getName() + ".ALWAYS"); //$NON-NLS-1$

	private final String name;

	/**
	 * Create a new event type.
	 * 
	 * @param name
	 *            the unique name, by convention the name of the event class
	 */
	public EventType(String name) {
		super();
		if (name == null) {
			throw new IllegalArgumentException("name must not be null"); //$NON-NLS-1$
		}
		this.name = name;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof EventType)) {
			return false;
		}
		return name.equals(((EventType<?>) obj).name);
	}

	/**
	 * The name of this type.
	 * 
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}

	@Override
	public String toString() {
		return name;
	}
}
