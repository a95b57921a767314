/*
 * Keeps a list of focus listeners and lets subclasses decide, through basicSetFocus, whether a
 * focus request really changes anything. Only when it returns true does setFocus build a
 * FocusEvent and pass it to every registered listener in the order they were added.
 */
package com.rentatix.instrument.selection;

import java.util.ArrayList;
import java.util.List;

/**
 * Provide the functionality for registering focus listeners.
 */
public abstract class CommonFocusSupport implements IFocusSupport {

	private List<IFocusListener> listeners;

	protected CommonFocusSupport() {
		super();
		listeners = new ArrayList<IFocusListener>();
	}

	public void addListener(IFocusListener listener) {
		listeners.add(listener);
	}

	abstract protected boolean basicSetFocus(Object element, boolean value);

	public void removeListener(IFocusListener listener) {
		listeners.remove(listener);
	}

	public void setFocus(Object element, boolean value) {
		if (basicSetFocus(element, value)) {
			triggerChange(element, value);
		}
	}

	/**
	 * The event carries only the source and the flag, not the element, so listeners learn the new
	 * state but not which element it concerns.
	 */
	protected void triggerChange(Object element, boolean value) {
		FocusEvent event = new FocusEvent(this);
		event.setFocus(value);
		for (IFocusListener l : listeners) {
			l.focusChanged(event);
		}
	}

}
