/*
 * Event raised by BasicPersistentObject.hookAfterRemove, the PostRemove callback, after the entity
 * is marked neither persistent nor dirty.
 */
package de.obvara.jpa.common;

import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventType;

public class AfterRemoveEvent extends Event {

	/**
	 * One shared type named after this class, used when registering listeners for it.
	 */
	public static final EventType ID = new EventType(
			AfterRemoveEvent.class.getName());

	public AfterRemoveEvent(Object source) {
		super(source);
	}

	@Override
	public EventType getEventType() {
		return ID;
	}
}
