package de.obvara.tools.observation.impl;

import de.obvara.tools.valueholder.INamedValue;

import java.util.List;

/**
 * Instances implement checks and rules for accepting {@link ILoggingEvent}s.
 * 
 */
public abstract class CommonPredicate {

	/**
	 * Returns false to reject the event. Implementations get the named values of a single event.
	 */
	public abstract boolean accept(List<INamedValue> namedValues);

}
