/*
 * Event raised by BasicPersistentObject.hookBeforeInsert, the PrePersist callback, only after an
 * already loaded instance has been refused.
 */
package de.obvara.jpa.common;

import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventType;

public class BeforeInsertEvent extends Event {

	/**
	 * One shared type named after this class, used when registering listeners for it.
	 */
	public static final EventType ID = new EventType(
			BeforeInsertEvent.class.getName());

	public BeforeInsertEvent(Object source) {
		super(source);
	}

	@Override
	public EventType getEventType() {
		return ID;
	}
}
