package de.obvara.cloudsuite.meeting.core;

import de.obvara.tools.functor.IArgs;

import java.util.List;

/**
 * A meeting of several participants (server side, browser UI, agent) that a handler drives to an
 * outcome.
 *
 * @param <H>
 *            The handler type.
 */
public interface IMeeting<H extends IMeetingHandler> {

	/**
	 * Forward the request of <code>participant</code> to the handler.
	 */
	public Object call(IParticipant participant, String name, IArgs args) throws Exception;

	/**
	 * Join the meeting. Connecting again with a known participant id gives the participant already
	 * there, with the new message channel.
	 */
	public IParticipant connect(ParticipantInfo participantInfo, ConnectOptionsParticipant options) throws Exception;

	/**
	 * Leave the meeting; a participant not (or no longer) in the meeting is ignored.
	 */
	public void disconnect(IParticipant participant) throws Exception;

	/**
	 * The handler that answers calls and hears of every join and leave. Meeting rejects a null
	 * handler in its constructor, so that implementation never returns null.
	 */
	public H getHandler();

	/**
	 * The meeting id, unique within its factory.
	 */
	public String getId();

	/**
	 * The participants now connected, in the order they joined.
	 */
	public List<IParticipant> getParticipants();

	/**
	 * The participant with <code>participantId</code> or null.
	 */
	public IParticipant lookupParticipant(String participantId);

	/**
	 * Post the event of <code>fromParticipant</code> to all other participants.
	 */
	public void postEvent(IParticipant fromParticipant, String name, IArgs args);

}
