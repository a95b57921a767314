package de.obvara.tools.event;

import java.util.Set;

/**
 * Asks the listeners whether the source may stop. A listener vetoes by
 * consuming the event.
 * <p>
 * The veto set holds the objects already asked in this request; it prevents
 * endless recursion when objects ask each other.
 */
public class StopRequestedEvent extends Event {

	private static final long serialVersionUID = 1L;

	public static final EventType ID = new EventType(
			StopRequestedEvent.class.getName());

	/**
	 * The set is kept by reference, so objects that one listener adds are seen by the next. It is
	 * transient, so the set is null after deserialization.
	 */
	private final transient Set vetoSet;

	public StopRequestedEvent(Object source, Set vetoSet) {
		super(source);
		this.vetoSet = vetoSet;
	}

	@Override
	public EventType getEventType() {
		return ID;
	}

	/**
	 * The objects already asked in this request.
	 * 
	 * @return the veto set, may be <code>null</code>
	 */
	public Set getVetoSet() {
		return vetoSet;
	}
}
