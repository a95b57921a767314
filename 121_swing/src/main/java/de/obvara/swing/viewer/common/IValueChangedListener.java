/*
 * Callback contract for receiving a ValueChangedEvent when a value changes.
 */
package de.obvara.swing.viewer.common;

public interface IValueChangedListener {

	public void valueChanged(ValueChangedEvent event);

}
