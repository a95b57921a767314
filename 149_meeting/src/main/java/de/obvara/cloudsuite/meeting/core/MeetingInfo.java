package de.obvara.cloudsuite.meeting.core;

import java.util.ArrayList;
import java.util.List;

/**
 * The public description of a meeting (a bean, so it is returned as JSON).
 */
public class MeetingInfo {

	/**
	 * The description of <code>meeting</code> as it is now.
	 */
	public static MeetingInfo create(IMeeting<?> meeting) {
		// A snapshot: later joins or leaves do not change the returned list, because
		// Meeting.getParticipants returns a copy.
		MeetingInfo result = new MeetingInfo();
		result.setId(meeting.getId());
		List<ParticipantInfo> participants = new ArrayList<>();
		for (IParticipant participant : meeting.getParticipants()) {
			participants.add(participant.getInfo());
		}
		result.setParticipants(participants);
		return result;
	}

	private String id;

	/**
	 * Starts as an empty list, not null, so a bean built without participants still gives an empty
	 * list.
	 */
	private List<ParticipantInfo> participants = new ArrayList<>();

	public MeetingInfo() {
		super();
	}

	public String getId() {
		return id;
	}

	public List<ParticipantInfo> getParticipants() {
		return participants;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setParticipants(List<ParticipantInfo> participants) {
		this.participants = participants;
	}

}
