package de.obvara.swt.viewer.common;

import java.util.EventObject;

/**
 * The value of a {@link Viewer} (the source) was changed by the user.
 */
public class ValueChangedEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	public ValueChangedEvent(Object source) {
		super(source);
	}

	public Viewer<?> getViewer() {
		// Throws ClassCastException if the source is not a Viewer.
		return (Viewer<?>) getSource();
	}

}
