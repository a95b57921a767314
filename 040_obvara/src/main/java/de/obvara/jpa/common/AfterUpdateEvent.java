/*
 * Event raised by BasicPersistentObject.hookAfterUpdate, the PostUpdate callback, once the entity
 * is marked persistent and clean.
 */
package de.obvara.jpa.common;

import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventType;

public class AfterUpdateEvent extends Event {

	/**
	 * One shared type named after this class, used when registering listeners for it.
	 */
	public static final EventType ID = new EventType(
			AfterUpdateEvent.class.getName());

	public AfterUpdateEvent(Object source) {
		super(source);
	}

	@Override
	public EventType getEventType() {
		return ID;
	}
}
