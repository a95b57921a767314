package de.obvara.cloudsuite.meeting.core;

import de.obvara.tools.functor.IArgs;

/**
 * The logic of a meeting: it answers the participants' calls and decides the meeting's outcome.
 */
public interface IMeetingHandler {

	/**
	 * A request of <code>participant</code> named <code>name</code>; the result goes back to the
	 * participant.
	 */
	public Object call(IMeeting<?> meeting, IParticipant participant, String name, IArgs args) throws Exception;

	/**
	 * True once the meeting has an outcome.
	 */
	public boolean isDone();

	/**
	 * <code>participant</code> has joined <code>meeting</code>.
	 */
	public void onConnect(IMeeting<?> meeting, IParticipant participant) throws Exception;

	/**
	 * <code>participant</code> has left <code>meeting</code>.
	 */
	public void onDisconnect(IMeeting<?> meeting, IParticipant participant) throws Exception;

}
