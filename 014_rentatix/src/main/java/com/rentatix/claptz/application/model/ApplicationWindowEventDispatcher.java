/*
 * Watches the lifecycle of one notification source and re-fires that source's
 * AttributeChangedEvents to listeners registered here. Those listeners are kept in a private
 * EventDispatcher, not on the source. arm and disarm add and remove the inherited lifecycle
 * listener for AttributeChangedEvent.ID on the source, in addition to the superclass work.
 */
package com.rentatix.claptz.application.model;

import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventDispatcher;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.event.INotificationSupport;
import de.obvara.tools.event.LifecycleWatchdog;

public class ApplicationWindowEventDispatcher extends LifecycleWatchdog
		implements INotificationSupport {

	private EventDispatcher dispatcher;

	public ApplicationWindowEventDispatcher(INotificationSupport source) {
		super(source);
		this.dispatcher = new EventDispatcher(this);
		setLabel("application window event dispatcher");
	}

	public void addNotificationListener(EventType eventType,
			INotificationListener listener) {
		dispatcher.addNotificationListener(eventType, listener);
	}

	@Override
	protected void arm(INotificationSupport notificationSupport) {
		super.arm(notificationSupport);
		notificationSupport.addNotificationListener(
				AttributeChangedEvent.ID, listenObjectLifecycle);
	}

	@Override
	protected void disarm(INotificationSupport notificationSupport) {
		super.disarm(notificationSupport);
		notificationSupport.removeNotificationListener(
				AttributeChangedEvent.ID, listenObjectLifecycle);
	}

	@Override
	protected void onObjectLifecycleEvent(Event event) {
		// The superclass handling runs first, and the event is forwarded to this object's
		// listeners only after it.
		super.onObjectLifecycleEvent(event);
		triggerEvent(event);
	}

	public void removeNotificationListener(EventType eventType,
			INotificationListener listener) {
		dispatcher.removeNotificationListener(eventType, listener);
	}

	protected void triggerEvent(Event event) {
		dispatcher.triggerEvent(event);
	}
}
