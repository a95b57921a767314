/*
 * Holds the outcome of validating one target: a numeric state, a severity, a time stamp, messages,
 * named aspects, extra info objects and keyed attributes. The methods that build up a result are
 * increaseState, invalidate, addAspect and merge; each sets the state to the larger of the old and
 * new value, so it never drops. Only setState and copy can lower it. castOrCopy turns any
 * IValidationState into a given subclass, either by a cast or by that subclass's one-argument
 * constructor. The collection getters hand out new collections, so callers cannot change the held
 * data through them.
 */
package de.obvara.security.standard.validation;

import de.obvara.security.validation.IRecoverySupport;
import de.obvara.security.validation.IValidationAspect;
import de.obvara.security.validation.IValidationMessage;
import de.obvara.security.validation.IValidationState;
import de.obvara.security.validation.IValidationTarget;
import de.obvara.tools.attribute.AttributeMap;
import de.obvara.tools.date.DateEnvironment;
import de.obvara.tools.message.IMessage;
import de.obvara.tools.string.IPrettyPrintable;
import de.obvara.tools.string.PrettyPrinter;
import de.obvara.tools.string.StringTools;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.event.Level;

/**
 * A base implementation of {@link IValidationState}.
 */
public abstract class CommonValidationState implements IValidationState,
		IRecoverySupport, IPrettyPrintable {
	private static final Logger Log = LoggerFactory
			.getLogger(CommonValidationState.class);

	/**
	 * Returns state itself when it already is a targetType. Otherwise it calls a public
	 * one-parameter constructor of targetType whose parameter type accepts state's class; if
	 * several fit, findAny may pick any of them. If none fits, or the chosen one throws, a
	 * ClassCastException is thrown, and in the second case it carries the constructor's exception
	 * as its cause.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends CommonValidationState> T castOrCopy(
			IValidationState state, Class<T> targetType) {
		if (targetType.isAssignableFrom(state.getClass())) {
			return (T) state;
		}
		Optional<Constructor<?>> constructor = Stream
				.of(targetType.getConstructors())
				.filter(op -> op.getParameterTypes().length == 1)
				.filter(
						op -> op.getParameterTypes()[0]
								.isAssignableFrom(state.getClass()))
				.findAny();
		Exception cause = null;
		if (constructor.isPresent()) {
			try {
				return (T) constructor.get().newInstance(state);
			} catch (Exception e) {
				cause = e;
			}
		}
		ClassCastException ex = new ClassCastException("Cannot cast or copy "
				+ state.getClass().getName() + " to "
				+ targetType.getName());
		if (cause != null) {
			ex.initCause(cause);
		}
		throw ex;
	}

	/**
	 * Keeps insertion order and duplicates; copy replaces the whole list with the one the source's
	 * getter returns.
	 */
	private List<IValidationMessage> messages = new ArrayList<>();

	// -1 is the undefined state
	private int state = STATE_UNDEFINED;

	/**
	 * A set, so adding an object equal to one already held has no effect, in merge too.
	 */
	private Set<Object> additionalInfoObjects = new HashSet<>();

	/**
	 * Starts at SEVERITY_ERROR, the only severity for which increaseState(IValidationState) takes
	 * over another state's value.
	 */
	private int severity = SEVERITY_ERROR;

	private IValidationTarget validationTarget;

	private Date validationTime;

	/**
	 * Final, so copy cannot reassign it; copy fills it key by key instead.
	 */
	private final AttributeMap attributes = new AttributeMap();

	/**
	 * Keyed by aspect name in insertion order; adding a second aspect with the same name replaces
	 * the first but keeps its position.
	 */
	private Map<String, IValidationAspect> aspects = new LinkedHashMap<>();

	protected CommonValidationState() {
	}

	protected CommonValidationState(IValidationState state) {
		copy(state);
	}

	/**
	 * Stamps the validation time with DateEnvironment's current time.
	 */
	protected CommonValidationState(IValidationTarget validationTarget) {
		this.validationTarget = validationTarget;
		this.validationTime = DateEnvironment.get().now();
	}

	protected CommonValidationState(IValidationTarget validationTarget, int state) {
		setState(state);
		this.validationTarget = validationTarget;
		this.validationTime = DateEnvironment.get().now();
	}

	protected CommonValidationState(
			IValidationTarget validationTarget,
			IValidationState state) {
		// Copies everything from state first and then replaces the copied target with the given
		// one.
		this(state);
		setValidationTarget(validationTarget);
	}

	/**
	 * Add an additional info object to this validation result.
	 * 
	 * @param infoObject
	 */
	public void addAdditionalInfoObject(Object infoObject) {
		additionalInfoObjects.add(infoObject);
	}

	/**
	 * Raises the state to the aspect's state if that is higher: a state of 1 plus an aspect in
	 * state 2 gives 2. Replacing an aspect of the same name never lowers the state again.
	 */
	public void addAspect(IValidationAspect aspect) {
		aspects.put(aspect.getName(), aspect);
		increaseState(aspect.getState());
	}

	/**
	 * Add an {@link IValidationMessage} to this state.
	 * 
	 * @param message
	 */
	public void addMessage(IValidationMessage message) {
		messages.add(message);
	}

	/**
	 * Add a list of messages to this state.
	 * 
	 * @param messages
	 */
	public void addMessages(List<IValidationMessage> messages) {
		for (IValidationMessage message : messages) {
			addMessage(message);
		}
	}

	/**
	 * Assigns the source's state directly, even if it is lower than the current one. For a
	 * CommonValidationState source, the lists and sets come back from its getters as new copies.
	 * Aspects are then added through addAspect, which can raise the copied state to the highest
	 * aspect state. Attributes are copied only from a CommonValidationState, since only its keys
	 * can be reached.
	 */
	protected void copy(IValidationState state) {
		this.additionalInfoObjects = state.getAdditionalInfoObjects();
		this.messages = state.getMessages();
		this.validationTarget = state.getValidationTarget();
		this.state = state.getState();
		this.severity = state.getSeverity();
		this.validationTime = state.getValidationTime();

		state.getAspects().stream().forEach(aspect -> addAspect(aspect));

		if (state instanceof CommonValidationState) {
			Arrays.stream(((CommonValidationState) state).attributes.getKeys())
					.forEach(
							key -> setAttribute(key,
									state.getAttribute(key)));
		}
	}

	@Override
	public Set<Object> getAdditionalInfoObjects() {
		// A new set each call; use addAdditionalInfoObject to change the held objects.
		return new HashSet<>(additionalInfoObjects);
	}

	/**
	 * 
	 * @see IValidationState#getAspect(String)
	 */
	@Override
	public IValidationAspect getAspect(String name) {
		return aspects.get(name);
	}

	/**
	 * 
	 * @see IValidationState#getAspects()
	 */
	@Override
	public List<IValidationAspect> getAspects() {
		return new ArrayList<>(aspects.values());
	}

	@Override
	public Object getAttribute(Object key) {
		return attributes.getAttribute(key);
	}

	/**
	 * @return int Returns the messages.size().
	 */
	public int getMessageCount() {
		return messages.size();
	}

	/**
	 * @return Returns the messages.
	 */
	@Override
	public List<IValidationMessage> getMessages() {
		return new ArrayList<>(messages);
	}

	/**
	 * @return Returns the severity.
	 */
	@Override
	public int getSeverity() {
		return severity;
	}

	public String getSeverityLabel() {
		return IValidationState.getSeverityLabel(getSeverity());
	}

	/**
	 * @return Returns the state.
	 */
	@Override
	public int getState() {
		return state;
	}

	public String getStateLabel() {
		return IValidationState.getStateLabel(getState());
	}

	/**
	 * @return Returns the validationTarget.
	 */
	@Override
	public IValidationTarget getValidationTarget() {
		return validationTarget;
	}

	/**
	 * @return Returns the validationTime.
	 */
	@Override
	public Date getValidationTime() {
		return validationTime;
	}

	/**
	 * Set the state to the maximum of current state and the parameter state.
	 * 
	 * @param newState
	 */
	public void increaseState(int newState) {
		// Only a strictly higher value calls setState. With a state of 2, passing 1 or 2 keeps 2
		// and logs nothing, while passing 3 sets 3.
		if (newState > getState()) {
			setState(newState);
		}
	}

	public void increaseState(IValidationState state) {
		// A null state, or one whose severity is anything but SEVERITY_ERROR, leaves this state
		// unchanged; no messages are carried over.
		if (state == null) {
			return;
		}
		if (state.getSeverity() == SEVERITY_ERROR) {
			increaseState(state.getState());
		}
	}

	/**
	 * Prefixes each line of value with three spaces and ends every line, the last one included,
	 * with StringTools.LS. An empty string gives an empty result, and on an IOException the input
	 * is returned unchanged.
	 */
	protected String indent(String value) {
		try {
			StringBuilder sb = new StringBuilder();
			BufferedReader reader = new BufferedReader(new StringReader(
					value));
			String l = reader.readLine();
			while (l != null) {
				sb.append("   ").append(l).append(StringTools.LS);
				l = reader.readLine();
			}
			return sb.toString();
		} catch (IOException e) {
			return value;
		}
	}

	/**
	 * Convenience method to increase the status to invalid.
	 * 
	 * @param errorMessage
	 */
	public void invalidate(IMessage errorMessage) {
		// The message is wrapped as an error validation message; the state is only raised, so a
		// higher state stays.
		addMessage(ValidationMessage.createError(errorMessage));
		increaseState(STATE_INVALID);
	}

	/**
	 * Convenience method to increase the status to invalid.
	 * 
	 * @param errorMessage
	 */
	public void invalidate(IValidationMessage errorMessage) {
		addMessage(errorMessage);
		increaseState(STATE_INVALID);
	}

	/**
	 * Convenience method to increase the status to invalid.
	 * 
	 * @param errorMessage
	 */
	public void invalidate(String errorMessage) {
		addMessage(ValidationMessage.createError(errorMessage));
		increaseState(STATE_INVALID);
	}

	@Override
	public boolean isInvalid() {
		return getState() == STATE_INVALID;
	}

	@Override
	public boolean isRecoverable() {
		return false;
	}

	/**
	 * States needing no recovery count as recoverable (see isValidOrIgnorable). Otherwise only a
	 * state implementing IRecoverySupport can say yes; any other state counts as not recoverable.
	 */
	protected boolean isRecoverable(IValidationState state) {
		if (isValidOrIgnorable(state)) {
			return true;
		}
		if (state instanceof IRecoverySupport) {
			return ((IRecoverySupport) state).isRecoverable();
		}
		return false;
	}

	@Override
	public boolean isUndefined() {
		return getState() == STATE_UNDEFINED;
	}

	@Override
	public boolean isUnknown() {
		return getState() == STATE_UNKNOWN;
	}

	@Override
	public boolean isValid() {
		return getState() == STATE_VALID;
	}

	protected boolean isValidOrIgnorable(IValidationState state) {
		// Null, undefined and valid states pass. So does any state whose severity number is above
		// SEVERITY_ERROR, so higher severity numbers are treated as less serious.
		return state == null || state.isUndefined() || state.isValid()
				|| state.getSeverity() > SEVERITY_ERROR;
	}

	/**
	 * Merge toMerge into this state.
	 * 
	 * @param toMerge
	 */
	public void merge(IValidationState toMerge) {
		// Raises the state whatever toMerge's severity is, unlike increaseState(IValidationState).
		// It does not take over aspects, attributes, severity, target or time.
		increaseState(toMerge.getState());

		Iterator messageIterator = toMerge.getMessages().iterator();
		while (messageIterator.hasNext()) {
			IValidationMessage message = (IValidationMessage) messageIterator
					.next();
			addMessage(message);
		}
		Iterator infoObjectIterator = toMerge.getAdditionalInfoObjects()
				.iterator();
		while (infoObjectIterator.hasNext()) {
			Object infoObject = infoObjectIterator.next();
			addAdditionalInfoObject(infoObject);
		}
	}

	/**
	 * Remove an attribute for key.
	 * 
	 * @param key
	 */
	@Override
	public Object removeAttribute(Object key) {
		return attributes.removeAttribute(key);
	}

	/**
	 * Set an attribute value for key.
	 * 
	 * @param key
	 * @param value
	 */
	@Override
	public Object setAttribute(Object key, Object value) {
		return attributes.setAttribute(key, value);
	}

	/**
	 * @param severity
	 *            The severity to set.
	 */
	public void setSeverity(int severity) {
		this.severity = severity;
	}

	/**
	 * @param state
	 *            The state to set.
	 */
	public void setState(int state) {
		// Assigns without comparing, so it can lower the state; the label is looked up only when
		// TRACE logging is enabled.
		this.state = state;
		if (Log.isEnabledForLevel(Level.TRACE)) {
			String label = getClass().getSimpleName();
			String stateLabel = getStateLabel();
			Log.trace("{}: Set state to {} - {}", label, state,
					stateLabel);

		}
	}

	protected void setValidationTarget(IValidationTarget validationTarget) {
		this.validationTarget = validationTarget;
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return new PrettyPrinter().toString(this);
	}

	/**
	 * @see de.obvara.tools.string.IPrettyPrintable#toString(PrettyPrinter)
	 */
	public void toString(PrettyPrinter printer) {
		// Members are printed in a fixed order. The target is shown only by the class name of its
		// implementation, and empty messages, aspects and info objects are left out.
		printer.appendMember("state", getStateLabel(), null);
		printer.appendMember("severity", getSeverityLabel(), null);
		if (validationTarget != null) {
			printer.appendMember("validationTarget",
					getValidationTarget().getImpl().getClass().getName(),
					null);
		}
		if (messages.size() > 0) {
			printer.appendMember("messages", getMessages(), null);
		}
		if (aspects.size() > 0) {
			printer.appendMember("aspect", getAspects(), null);
		}
		if (additionalInfoObjects.size() > 0) {
			printer.appendMember("additionalInfos", getAdditionalInfoObjects(),
					null);
		}
	}
}
