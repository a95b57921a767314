package de.obvara.cloudsuite.meeting.impl;

import de.obvara.cloudsuite.meeting.core.IMeeting;
import de.obvara.cloudsuite.meeting.core.IMeetingFactory;
import de.obvara.cloudsuite.meeting.core.IMeetingHandler;
import de.obvara.tools.functor.IArgs;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.stereotype.Component;

/**
 * Keeps the meetings of this server in memory; closed meetings are dropped.
 */
@Component
public class MeetingFactory implements IMeetingFactory {

	/**
	 * A concurrent map, because create, lookup and purge can run on several threads at once.
	 */
	private final Map<String, Meeting<?>> meetings = new ConcurrentHashMap<>();

	public MeetingFactory() {
		super();
	}

	@Override
	public <H extends IMeetingHandler> IMeeting<H> createMeeting(H handler, IArgs args) {
		// Closed meetings are dropped lazily, on each create and each lookup.
		purge();
		Meeting<H> meeting = new Meeting<>(UUID.randomUUID().toString(), handler);
		meetings.put(meeting.getId(), meeting);
		return meeting;
	}

	@Override
	@SuppressWarnings("unchecked")
	public <H extends IMeetingHandler> IMeeting<H> lookupMeeting(String meetingId) {
		purge();
		// A null id raises the same exception as an unknown id; ConcurrentHashMap.get would throw
		// NullPointerException on null.
		Meeting<?> meeting = meetingId == null ? null : meetings.get(meetingId);
		if (meeting == null) {
			throw new IllegalArgumentException("meeting '" + meetingId + "' unknown");
		}
		// Unchecked: the caller's H is not checked against the handler type of the stored meeting.
		return (IMeeting<H>) meeting;
	}

	/**
	 * Drop the meetings that are over.
	 */
	protected void purge() {
		meetings.values().removeIf(Meeting::isClosed);
	}

}
