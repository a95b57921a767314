package de.obvara.cloudsuite.meeting.core;

import de.obvara.tools.functor.IArgs;

/**
 * Creates meetings and finds them again by id.
 */
public interface IMeetingFactory {

	/**
	 * A new meeting driven by <code>handler</code>.
	 *
	 * @param args
	 *            The meeting args (may be empty).
	 */
	public <H extends IMeetingHandler> IMeeting<H> createMeeting(H handler, IArgs args);

	/**
	 * The meeting with <code>meetingId</code>.
	 *
	 * @throws IllegalArgumentException
	 *             when no such meeting exists (any more).
	 */
	public <H extends IMeetingHandler> IMeeting<H> lookupMeeting(String meetingId);

}
