/*
 * Carries one focus flag from a focus support to its listeners, with a single shared event type
 * built from the class name.
 */
package com.rentatix.instrument.selection;

import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventType;

/**
 * Notification of the change of an elements focus
 */
public class FocusEvent extends Event {

	public static final EventType ID = new EventType(FocusEvent.class.getName());

	private boolean focus;

	/**
	 * @param source
	 */
	public FocusEvent(Object source) {
		super(source);
	}

	public EventType getEventType() {
		return ID;
	}

	public boolean isFocus() {
		return focus;
	}

	public void setFocus(boolean focus) {
		this.focus = focus;
	}

}
