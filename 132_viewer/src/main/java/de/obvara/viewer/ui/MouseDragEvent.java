package de.obvara.viewer.ui;

import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventType;

import java.awt.Point;

/**
 * The mouse was dragged over a canvas; the point is in panel coordinates.
 */
public class MouseDragEvent extends Event {

	private static final long serialVersionUID = 1L;

	/**
	 * Listeners register under this type. getEventType returns it, so subclasses report the same
	 * type.
	 */
	public static final EventType<MouseDragEvent> ID = new EventType<MouseDragEvent>(
			MouseDragEvent.class.getName());

	private final Point point;

	public MouseDragEvent(Object source, Point point) {
		super(source);
		this.point = point;
	}

	@Override
	public EventType getEventType() {
		return ID;
	}

	public Point getPoint() {
		return point;
	}

}
