package de.obvara.swing.viewer.common;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JPanel;

/**
 * A viewer shows a value of type T in Swing components and updates them when the value changes.
 * <p>
 * The control is a panel holding what {@link #createControl(int)} builds; subclasses may add more
 * components to it. The constructor prepares the members ({@link #initMemberVariables(Object...)}),
 * calls {@link #init()} and then creates the control, so fields a subclass sets in createControl
 * must not have initializers.
 */
public abstract class Viewer<T> {

	private JPanel control;

	private boolean enabled = true;

	private T value;

	protected Viewer(int style) {
		super();
		// The constructor passes no arguments here, so an override must cope with an empty array.
		initMemberVariables();
		init();
		control = new JPanel(new GridBagLayout());
		GridBagConstraints constraints = new GridBagConstraints();
		// With fill BOTH and both weights 1.0, the single child grows with the panel; without the
		// weights GridBagLayout keeps it at its preferred size.
		constraints.fill = GridBagConstraints.BOTH;
		constraints.weightx = 1.0;
		constraints.weighty = 1.0;
		control.add(createControl(style), constraints);
	}

	/**
	 * Stores the new value; subclasses derive their state from it here.
	 */
	protected void basicSetValue(T value) {
		this.value = value;
	}

	/**
	 * Brings the components up to date with the value.
	 */
	protected void basicUpdateView() {
		// subclasses update their components
	}

	/**
	 * Builds the components that show the value.
	 */
	protected abstract Component createControl(int style);

	public Component getControl() {
		return control;
	}

	public T getValue() {
		return value;
	}

	/**
	 * Called by the constructor before the control is created.
	 */
	protected void init() {
		// nothing to do in the base
	}

	/**
	 * Called first by the constructor, so members that createControl and init use exist.
	 */
	protected void initMemberVariables(Object... args) {
		// nothing to do in the base
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		updateEnablement();
	}

	public void setValue(T value) {
		// The value is stored before the view update, so basicUpdateView sees the new value
		// through getValue.
		basicSetValue(value);
		updateView();
	}

	/**
	 * Enables or disables the control as the viewer is.
	 */
	protected void updateEnablement() {
		if (control != null) {
			// Only the panel is switched; JPanel.setEnabled does not pass the state on to the
			// components inside it.
			control.setEnabled(enabled);
		}
	}

	/**
	 * Updates the components; before the control exists nothing happens.
	 */
	public void updateView() {
		// control is null while the constructor runs init and createControl, so a setValue then
		// only stores the value.
		if (control == null) {
			return;
		}
		basicUpdateView();
	}
}
