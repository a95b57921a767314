package de.obvara.cloudsuite.meeting.core;

import de.obvara.tools.functor.IArgs;

/**
 * The channel through which a meeting delivers messages to one of its participants.
 */
public interface IMessageChannel {

	/**
	 * The meeting is closed for the participant; nothing follows on this channel.
	 */
	public void postClose();

	/**
	 * An event from another participant, for example "ok", "cancel" or "fail".
	 */
	public void postEvent(String name, IArgs args);

}
