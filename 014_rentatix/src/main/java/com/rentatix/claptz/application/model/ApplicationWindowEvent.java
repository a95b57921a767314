/*
 * Request event of type "Menu" and action "Exec" whose source is a window and whose target is that
 * window's subject at the moment the event is built; a null window fails in the constructor.
 */
package com.rentatix.claptz.application.model;

import de.obvara.tools.event.EventType;
import de.obvara.tools.event.wrapper.RequestEvent;

public class ApplicationWindowEvent extends RequestEvent {

	public static final EventType TYPE = new EventType("Menu");

	public ApplicationWindowEvent(IApplicationWindow window) {
		super(window, TYPE, "Exec");
		setTarget(window.getSubject());
	}

}
