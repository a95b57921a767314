package de.obvara.document.undo;

import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventType;

/**
 * Raised by an {@link UndoManager} after an action was undone or redone.
 */
public class UndoEvent extends Event {

	/**
	 * One event type shared by all undo and redo events, keyed by the class name.
	 */
	public static final EventType ID = new EventType(UndoEvent.class.getName());

	public UndoEvent(Object source) {
		super(source);
	}

	@Override
	public EventType getEventType() {
		return ID;
	}

}
