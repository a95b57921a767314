package de.obvara.tools.notice;

import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventType;

/**
 * Reports a notice sent by its source.
 */
public class NoticeEvent extends Event {

	@SuppressWarnings("rawtypes")
	public static final EventType ID = new EventType(NoticeEvent.class.getName());

	private static final long serialVersionUID = 1L;

	/**
	 * Transient: after deserialization getNotice() returns null.
	 */
	private final transient INotice notice;

	public NoticeEvent(Object source, INotice notice) {
		super(source);
		this.notice = notice;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public EventType getEventType() {
		return ID;
	}

	public INotice getNotice() {
		return notice;
	}

}
