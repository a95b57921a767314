package de.obvara.cloudsuite.meeting.core;

/**
 * A party connected to an {@link IMeeting}.
 */
public interface IParticipant {

	/**
	 * The id from the {@link ParticipantInfo} the participant connected with.
	 */
	public String getId();

	/**
	 * The info given at connect; its id is the key the meeting stores the participant under.
	 */
	public ParticipantInfo getInfo();

	/**
	 * The channel messages for this participant are posted to; never null.
	 */
	public IMessageChannel getMessageChannel();

}
