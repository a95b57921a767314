package de.obvara.swt.control.list;

import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventType;

/**
 * An element of a list composite was opened (double clicked).
 */
public class OpenEvent extends Event {

	private static final long serialVersionUID = 1L;

	public static final EventType<OpenEvent> ID = new EventType<OpenEvent>(
			OpenEvent.class.getName());

	/**
	 * Transient: a deserialized event reports null as its data object.
	 */
	private final transient Object data;

	public OpenEvent(Object source, Object data) {
		super(source);
		this.data = data;
	}

	@Override
	public EventType getEventType() {
		return ID;
	}

	/**
	 * @return the list element (data object) concerned, <code>null</code> for none
	 */
	public Object getElementData() {
		return data;
	}

}
