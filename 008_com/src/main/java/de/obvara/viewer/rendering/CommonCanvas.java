/*
 * Holds the model rectangle and routes listener registration and event firing through one
 * EventDispatcher bound to this canvas. setModelRect stores the rectangle and then calls the
 * updateView hook, which is empty here, so subclasses can refresh from it.
 */
package de.obvara.viewer.rendering;

import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventDispatcher;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;

import java.awt.Rectangle;

/**
 * The common implementation of the {@link ICanvas} interface.
 * 
 */
public abstract class CommonCanvas implements ICanvas {

	private final EventDispatcher dispatcher = new EventDispatcher(this);

	private Rectangle modelRect;

	@Override
	public void addNotificationListener(EventType type,
			INotificationListener l) {
		dispatcher.addNotificationListener(type, l);
	}

	@Override
	public Rectangle getModelRect() {
		return modelRect;
	}

	@Override
	public void removeNotificationListener(EventType type,
			INotificationListener l) {
		dispatcher.removeNotificationListener(type, l);
	}

	@Override
	public void setModelRect(Rectangle modelRect) {
		this.modelRect = modelRect;
		// Runs after the assignment so an override that reads getModelRect sees the new rectangle;
		// no change event is fired for it here.
		updateView();
	}

	protected void triggerChanged(String propertyName, Object oldValue,
			Object newValue) {
		dispatcher.triggerChanged(propertyName, oldValue, newValue);
	}

	protected void triggerEvent(Event event) {
		dispatcher.triggerEvent(event);
	}

	protected void updateView() {
	}
}
