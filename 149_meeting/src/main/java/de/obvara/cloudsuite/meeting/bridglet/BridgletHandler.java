package de.obvara.cloudsuite.meeting.bridglet;

import de.obvara.cloudsuite.meeting.core.IMeeting;
import de.obvara.cloudsuite.meeting.core.IMeetingHandler;
import de.obvara.cloudsuite.meeting.core.IParticipant;
import de.obvara.tools.exception.EncodedException;
import de.obvara.tools.exception.InvalidRequestException;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.license.License;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.concurrent.CancellationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Meeting handler that runs a bridglet on the agent: it hands the bridglet parameters to the agent
 * ("getParameters"), takes its result ("setResult") and the terminal events ("postEvent" with
 * "ok", "cancel" or "fail") and turns them into the meeting outcome. Subclasses react to the
 * outcome in the hookOutcome* methods; an exception thrown from {@link #hookOutcomeOk(IMeeting)}
 * turns the outcome into a failure.
 */
public class BridgletHandler implements IMeetingHandler {

	private static final Logger Log = LoggerFactory.getLogger(BridgletHandler.class);

	private final IArgs args;

	/**
	 * Guards deciding and the participant counters, and makes the outcome fields change together.
	 * The volatile fields can be read without it.
	 */
	private final Object lock = new Object();

	/**
	 * An outcome is being decided (the hooks run); later outcomes are ignored.
	 */
	private boolean deciding;

	private volatile boolean done;

	private volatile boolean ok;

	private volatile boolean canceled;

	private volatile Exception outcomeException;

	private volatile IArgs result;

	/**
	 * The meeting this handler drives, known from the first connect or call.
	 */
	private volatile IMeeting<?> meeting;

	private int participantCount;

	private boolean participantsComplete;

	/**
	 * @param args
	 *            The parameters for the agent, mainly "bridge" and "bridglet" (with
	 *            "bridglet.factory", the bridglet class to run, and "bridglet.args").
	 */
	public BridgletHandler(IArgs args) {
		super();
		// A null argument becomes empty parameters, so onGetParameters always has something to
		// copy.
		this.args = args == null ? Args.create() : args;
	}

	/**
	 * The requests of the participants: "getParameters", "setResult" and "postEvent".
	 */
	protected Object basicCall(IMeeting meeting, IParticipant participant, String name, IArgs args) throws Exception {
		if ("getParameters".equals(name)) {
			return onGetParameters();
		}
		if ("setResult".equals(name)) {
			return onSetResult(args);
		}
		if ("postEvent".equals(name)) {
			onPostEvent(meeting, participant, ArgTools.getString(args, "name", null), args);
			return null;
		}
		// Unknown requests fail instead of being ignored.
		throw new InvalidRequestException("request '" + name + "' unknown");
	}

	@Override
	public Object call(IMeeting<?> meeting, IParticipant participant, String name, IArgs args) throws Exception {
		// Remembered so that onSetResult, which gets no meeting, can pass it to the hooks.
		this.meeting = meeting;
		return basicCall(meeting, participant, name, args);
	}

	/**
	 * Licenses handed to the agent with the parameters (as "bridge.licenses"); none by default.
	 */
	protected Collection<License> getAdditionalLicenses() {
		return Collections.emptyList();
	}

	/**
	 * The failure cause when failed, a {@link CancellationException} when canceled, else null.
	 */
	public Exception getOutcomeException() {
		return outcomeException;
	}

	/**
	 * The meeting driven, null before the first participant connected.
	 */
	protected IMeeting<?> getMeeting() {
		return meeting;
	}

	/**
	 * The number of participants that make the meeting complete.
	 */
	protected int getRequiredParticipantCount() {
		return 2;
	}

	/**
	 * The result the agent has set; null before.
	 */
	public IArgs getResult() {
		return result;
	}

	protected void hookOutcomeCancel(IMeeting meeting) throws Exception {
		// nothing by default
	}

	protected void hookOutcomeFail(IMeeting meeting) throws Exception {
		// nothing by default
	}

	/**
	 * Called with the result set; throwing fails the meeting with the exception.
	 */
	protected void hookOutcomeOk(IMeeting meeting) throws Exception {
		// nothing by default
	}

	public boolean isCanceled() {
		return canceled;
	}

	@Override
	public boolean isDone() {
		return done;
	}

	public boolean isOk() {
		return ok;
	}

	@Override
	public void onConnect(IMeeting<?> meeting, IParticipant participant) throws Exception {
		this.meeting = meeting;
		synchronized (lock) {
			participantCount++;
			// Once the required count is reached, the meeting stays marked complete even after
			// participants leave.
			if (participantCount >= getRequiredParticipantCount()) {
				participantsComplete = true;
			}
		}
	}

	/**
	 * When a participant leaves a meeting that was complete and has no outcome yet, the meeting is
	 * canceled.
	 */
	@Override
	public void onDisconnect(IMeeting<?> meeting, IParticipant participant) throws Exception {
		boolean cancel;
		synchronized (lock) {
			participantCount--;
			// With 2 required: A and B connect, then B leaves, so the count is 1 and the meeting
			// is canceled. If A leaves before B ever joined, the meeting never was complete and
			// nothing happens.
			cancel = participantsComplete && participantCount < getRequiredParticipantCount();
		}
		// isDone is read outside the lock; startOutcome still keeps a second outcome from being
		// decided.
		if (cancel && !isDone()) {
			Log.info("{} {} left before an outcome, canceled", meeting, participant);
			outcomeCancel(meeting);
		}
	}

	/**
	 * A copy of the args given, with the additional licenses under "bridge.licenses".
	 */
	protected IArgs onGetParameters() {
		IArgs parameters = new Args(args);
		Collection<License> licenses = getAdditionalLicenses();
		if (licenses != null && !licenses.isEmpty()) {
			ArgTools.putPathIfAbsent(parameters, "bridge.licenses", new ArrayList<>(licenses));
		}
		return parameters;
	}

	/**
	 * The event goes to the other participants; "ok", "cancel" and "fail" decide the outcome
	 * ("fail" with "error.code" and "error.message").
	 */
	protected void onPostEvent(IMeeting meeting, IParticipant participant, String name, IArgs event) {
		if (name == null) {
			throw new IllegalArgumentException("'name' required");
		}
		// The event goes to the others before the outcome is decided, so they see it even when the
		// outcome is ignored.
		meeting.postEvent(participant, name, event);
		if ("ok".equals(name)) {
			// If setResult came first, the outcome is already decided and this does nothing.
			// Otherwise the result is empty.
			outcomeOk(meeting, getResult());
		} else if ("cancel".equals(name)) {
			outcomeCancel(meeting);
		} else if ("fail".equals(name)) {
			// Without a code the failure is "unexpected", and without a message the code is used
			// as the message.
			String code = ArgTools.getString(event, "error.code", "unexpected");
			String message = ArgTools.getString(event, "error.message", code);
			outcomeFail(meeting, new EncodedException(code, message));
		}
	}

	/**
	 * The agent's result: the meeting ends ok with it (unless {@link #hookOutcomeOk(IMeeting)}
	 * rejects it).
	 */
	protected Object onSetResult(IArgs result) {
		outcomeOk(getMeeting(), result);
		return null;
	}

	protected void outcomeCancel(IMeeting meeting) {
		if (!startOutcome()) {
			return;
		}
		try {
			hookOutcomeCancel(meeting);
		} catch (Exception e) {
			Log.warn("{} cancel handling failed", meeting, e);
		}
		// Runs after the hook even when the hook throws, so the meeting always ends as canceled.
		setOutcome(false, true, new CancellationException());
	}

	protected void outcomeFail(IMeeting meeting, Exception exception) {
		if (!startOutcome()) {
			return;
		}
		// Split out so that outcomeOk can turn a rejected result into a failure. outcomeFail would
		// return here, because the outcome is already being decided.
		outcomeFailDecided(meeting, exception);
	}

	private void outcomeFailDecided(IMeeting meeting, Exception exception) {
		// Set before the hook so that hookOutcomeFail can read it through getOutcomeException.
		outcomeException = exception;
		try {
			hookOutcomeFail(meeting);
		} catch (Exception e) {
			Log.warn("{} fail handling failed", meeting, e);
		}
		setOutcome(false, false, exception);
	}

	/**
	 * The result counts only when {@link #hookOutcomeOk(IMeeting)} accepts it; the meeting is done
	 * only after the hook, so nobody sees an unchecked result as ok.
	 */
	protected void outcomeOk(IMeeting meeting, IArgs result) {
		if (!startOutcome()) {
			return;
		}
		// Set before the hook so that hookOutcomeOk can read it through getResult. It stays set
		// even when the hook rejects it.
		this.result = result == null ? Args.create() : result;
		try {
			hookOutcomeOk(meeting);
		} catch (Exception e) {
			outcomeFailDecided(meeting, e);
			return;
		}
		setOutcome(true, false, null);
	}

	private void setOutcome(boolean isOk, boolean isCanceled, Exception exception) {
		synchronized (lock) {
			this.ok = isOk;
			this.canceled = isCanceled;
			this.outcomeException = exception;
			// Done is set last and under the lock, so a reader that sees done also sees the
			// matching ok, canceled and exception.
			this.done = true;
		}
	}

	/**
	 * Only the first of ok, cancel or fail wins. Later ones return false even while the first
	 * one's hooks are still running.
	 */
	private boolean startOutcome() {
		synchronized (lock) {
			if (deciding) {
				return false;
			}
			deciding = true;
			return true;
		}
	}

}
