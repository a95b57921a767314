/*
 * Event raised by BasicPersistentObject.hookBeforeRemove, the PreRemove callback, before the
 * entity is removed.
 */
package de.obvara.jpa.common;

import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventType;

public class BeforeRemoveEvent extends Event {

	/**
	 * One shared type named after this class, used when registering listeners for it.
	 */
	public static final EventType ID = new EventType(
			BeforeRemoveEvent.class.getName());

	public BeforeRemoveEvent(Object source) {
		super(source);
	}

	@Override
	public EventType getEventType() {
		return ID;
	}
}
