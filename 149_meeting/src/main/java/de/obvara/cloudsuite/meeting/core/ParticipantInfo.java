package de.obvara.cloudsuite.meeting.core;

/**
 * Describes a participant when connecting to a meeting (a bean, so it also travels as JSON).
 */
public class ParticipantInfo {

	private String id;

	/**
	 * No-argument constructor so the bean can be built from JSON, with the id set afterwards.
	 */
	public ParticipantInfo() {
		super();
	}

	public ParticipantInfo(String id) {
		super();
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@Override
	public String toString() {
		return "participant " + id;
	}

}
