package de.obvara.cloudsuite.meeting.core;

/**
 * Options for {@link IMeeting#connect(ParticipantInfo, ConnectOptionsParticipant)}.
 */
public class ConnectOptionsParticipant {

	/**
	 * Where the meeting posts messages for the participant; null means they are dropped.
	 */
	private IMessageChannel messageChannel;

	public ConnectOptionsParticipant() {
		super();
	}

	public IMessageChannel getMessageChannel() {
		return messageChannel;
	}

	/**
	 * Null is allowed; the participant then gets a channel that drops every message.
	 */
	public void setMessageChannel(IMessageChannel messageChannel) {
		this.messageChannel = messageChannel;
	}

}
