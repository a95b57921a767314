/*
 * Event raised by BasicPersistentObject.hookAfterInsert, the PostPersist callback, once the entity
 * is marked persistent and clean.
 */
package de.obvara.jpa.common;

import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventType;

public class AfterInsertEvent extends Event {

	/**
	 * One shared type named after this class, used when registering listeners for it.
	 */
	public static final EventType ID = new EventType(
			AfterInsertEvent.class.getName());

	public AfterInsertEvent(Object source) {
		super(source);
	}

	@Override
	public EventType getEventType() {
		return ID;
	}
}
