package de.obvara.swt.viewer.common;

/**
 * Receives the notification that the user changed the value of a {@link Viewer}.
 */
public interface IValueChangedListener {

	/**
	 * The viewers here store the new value before calling this, so a handler can read it with
	 * getValue.
	 */
	public void valueChanged(ValueChangedEvent event);

}
