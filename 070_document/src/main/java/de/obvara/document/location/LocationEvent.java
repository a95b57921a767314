/*
 * Marks a completed navigation step; every instance reports the one shared type ID, which is named
 * after the class.
 */
package de.obvara.document.location;

import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventType;

public class LocationEvent extends Event {

	public static final EventType ID = new EventType(LocationEvent.class
			.getName());

	public LocationEvent(Object source) {
		super(source);
	}

	@Override
	public EventType getEventType() {
		return ID;
	}

}
