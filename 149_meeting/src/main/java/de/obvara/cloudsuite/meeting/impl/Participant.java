package de.obvara.cloudsuite.meeting.impl;

import de.obvara.cloudsuite.meeting.core.IMessageChannel;
import de.obvara.cloudsuite.meeting.core.IParticipant;
import de.obvara.cloudsuite.meeting.core.ParticipantInfo;

/**
 * A participant of a {@link Meeting}.
 */
public class Participant implements IParticipant {

	private final ParticipantInfo info;

	/**
	 * Volatile because a reconnect replaces the channel under the meeting lock while postEvent and
	 * disconnect read it without that lock.
	 */
	private volatile IMessageChannel messageChannel;

	public Participant(ParticipantInfo info, IMessageChannel messageChannel) {
		super();
		this.info = info;
		setMessageChannel(messageChannel);
	}

	@Override
	public String getId() {
		return info.getId();
	}

	@Override
	public ParticipantInfo getInfo() {
		return info;
	}

	@Override
	public IMessageChannel getMessageChannel() {
		return messageChannel;
	}

	/**
	 * A null channel drops the messages.
	 */
	protected void setMessageChannel(IMessageChannel messageChannel) {
		// Never stores null, so callers of getMessageChannel need no null check.
		this.messageChannel = messageChannel == null ? new NullMessageChannel() : messageChannel;
	}

	@Override
	public String toString() {
		return info.toString();
	}

}
