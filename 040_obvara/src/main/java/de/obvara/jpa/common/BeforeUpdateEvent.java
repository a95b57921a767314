/*
 * Event raised by BasicPersistentObject.hookBeforeUpdate; TrackedPersistentObject sets the changed
 * timestamp only after it fires.
 */
package de.obvara.jpa.common;

import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventType;

public class BeforeUpdateEvent extends Event {

	/**
	 * One shared type named after this class, used when registering listeners for it.
	 */
	public static final EventType ID = new EventType(
			BeforeUpdateEvent.class.getName());

	public BeforeUpdateEvent(Object source) {
		super(source);
	}

	@Override
	public EventType getEventType() {
		return ID;
	}
}
