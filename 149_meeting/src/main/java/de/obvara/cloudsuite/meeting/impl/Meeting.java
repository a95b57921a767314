package de.obvara.cloudsuite.meeting.impl;

import de.obvara.cloudsuite.meeting.core.ConnectOptionsParticipant;
import de.obvara.cloudsuite.meeting.core.IMeeting;
import de.obvara.cloudsuite.meeting.core.IMeetingHandler;
import de.obvara.cloudsuite.meeting.core.IParticipant;
import de.obvara.cloudsuite.meeting.core.ParticipantInfo;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.string.StringTools;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An in-memory meeting: keeps the participants and hands their requests to the handler.
 */
public class Meeting<H extends IMeetingHandler> implements IMeeting<H> {

	private static final Logger Log = LoggerFactory.getLogger(Meeting.class);

	private final H handler;

	private final String id;

	/**
	 * Guards participants. The handler is called after the lock is released, so handler code can
	 * call back into the meeting without holding it.
	 */
	private final Object lock = new Object();

	/**
	 * Keyed by participant id; the LinkedHashMap keeps the join order that getParticipants
	 * promises.
	 */
	private final Map<String, Participant> participants = new LinkedHashMap<>();

	public Meeting(String id, H handler) {
		super();
		if (handler == null) {
			throw new IllegalArgumentException("handler required");
		}
		this.id = id;
		this.handler = handler;
	}

	@Override
	public Object call(IParticipant participant, String name, IArgs args) throws Exception {
		// Identity check: a participant object that has left is rejected, even if a new
		// participant with the same id has joined since.
		if (participant == null || lookupParticipant(participant.getId()) != participant) {
			throw new IllegalStateException("participant not connected");
		}
		return getHandler().call(this, participant, name, args);
	}

	@Override
	public IParticipant connect(ParticipantInfo participantInfo, ConnectOptionsParticipant options) throws Exception {
		if (participantInfo == null || StringTools.isEmpty(participantInfo.getId())) {
			throw new IllegalArgumentException("participant id required");
		}
		Participant participant;
		synchronized (lock) {
			participant = participants.get(participantInfo.getId());
			if (participant != null) {
				// reconnect, the participant may come with a new channel
				participant.setMessageChannel(options == null ? null : options.getMessageChannel());
				// A reconnect does not notify the handler again.
				return participant;
			}
			participant = new Participant(participantInfo, options == null ? null : options.getMessageChannel());
			participants.put(participant.getId(), participant);
		}
		// onConnect runs outside the lock, and by then other threads can already see the
		// participant.
		Log.debug("{} {} connected", this, participant);
		getHandler().onConnect(this, participant);
		return participant;
	}

	@Override
	public void disconnect(IParticipant participant) throws Exception {
		if (participant == null) {
			return;
		}
		Participant removed;
		synchronized (lock) {
			removed = participants.get(participant.getId());
			// Compares identity, so an old object for an id that has reconnected as a new
			// participant cannot remove the current one.
			if (removed != participant) {
				return;
			}
			participants.remove(participant.getId());
		}
		Log.debug("{} {} disconnected", this, removed);
		// postClose comes before onDisconnect. The channel is never null, because Participant
		// substitutes a channel that drops messages.
		removed.getMessageChannel().postClose();
		getHandler().onDisconnect(this, removed);
	}

	@Override
	public H getHandler() {
		return handler;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public List<IParticipant> getParticipants() {
		synchronized (lock) {
			// A copy, so callers can iterate without the lock.
			return new ArrayList<>(participants.values());
		}
	}

	/**
	 * True when the meeting is over: it has an outcome and all participants that joined have left.
	 */
	public boolean isClosed() {
		synchronized (lock) {
			// Both conditions must hold: an empty meeting whose handler has no outcome yet, such
			// as one nobody has joined, stays open.
			return participants.isEmpty() && getHandler().isDone();
		}
	}

	@Override
	public IParticipant lookupParticipant(String participantId) {
		synchronized (lock) {
			return participants.get(participantId);
		}
	}

	@Override
	public void postEvent(IParticipant fromParticipant, String name, IArgs args) {
		// Iterates a copy, so channels are called without the lock, and a join or leave during
		// posting does not change this round.
		for (IParticipant participant : getParticipants()) {
			if (participant != fromParticipant) {
				participant.getMessageChannel().postEvent(name, args);
			}
		}
	}

	@Override
	public String toString() {
		return "meeting " + id;
	}

}
