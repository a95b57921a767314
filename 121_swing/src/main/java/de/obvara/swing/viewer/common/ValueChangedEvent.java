package de.obvara.swing.viewer.common;

import java.util.EventObject;

/**
 * Carries its source only; the constructor is protected, so instances come from this package or
 * subclasses.
 */
public class ValueChangedEvent extends EventObject {

	/**
	 * Construct a new value change event.
	 * 
	 * @param source
	 *            The source of this event.
	 */
	protected ValueChangedEvent(Object source) {
		super(source);
	}

}
