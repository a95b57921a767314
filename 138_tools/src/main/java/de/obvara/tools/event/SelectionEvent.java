package de.obvara.tools.event;

/**
 * Notification that the selection of the source changed.
 */
public class SelectionEvent extends Event {

	private static final long serialVersionUID = 1L;

	/**
	 * One shared type for all instances; listeners register for it to receive selection changes.
	 */
	public static final EventType ID = new EventType(SelectionEvent.class.getName());

	public SelectionEvent(Object source) {
		super(source);
	}

	@Override
	public EventType getEventType() {
		return ID;
	}
}
