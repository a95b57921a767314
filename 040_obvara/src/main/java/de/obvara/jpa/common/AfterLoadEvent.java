/*
 * Event raised by BasicPersistentObject.hookAfterLoad, the PostLoad callback, after a loaded
 * entity is marked persistent and clean.
 */
package de.obvara.jpa.common;

import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventType;

public class AfterLoadEvent extends Event {

	/**
	 * One shared type named after this class, used when registering listeners for it.
	 */
	public static final EventType ID = new EventType(
			AfterLoadEvent.class.getName());

	public AfterLoadEvent(Object source) {
		super(source);
	}

	@Override
	public EventType getEventType() {
		return ID;
	}
}
