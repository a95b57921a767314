/*
 * Event requesting a refresh; every instance reports the same shared event type, named after this
 * class.
 */
package com.rentatix.security.certstore;

import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventType;

public class RefreshEvent extends Event {

	public static final EventType ID = new EventType(RefreshEvent.class.getName());

	public RefreshEvent(Object source) {
		super(source);
	}

	@Override
	public EventType getEventType() {
		return ID;
	}

}
