package de.obvara.swt.viewer.common;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * An SWT viewer shows and edits a value of type T in a control.
 * <p>
 * The value is kept in the viewer; {@link #updateView()} brings the control up to date with it
 * ({@link #basicUpdateView()}), {@link #updateModel()} takes what the user entered into the value
 * ({@link #basicUpdateModel()}). The constructor first prepares the members
 * ({@link #initMemberVariables(Object...)}), then creates the control
 * ({@link #createControl(Composite, int)}), sets the {@link #defaultValue()} and shows it. User
 * edits are reported to the {@link IValueChangedListener}s through {@link #triggerValueChanged()}.
 * 
 * @param <T>
 *            the type of the value
 */
public abstract class Viewer<T> {

	private Control control;

	private boolean enabled = true;

	private final List<IValueChangedListener> listeners = new ArrayList<IValueChangedListener>();

	private boolean updating;

	private T value;

	/**
	 * Order matters: subclass field initializers run only after this constructor returns, so
	 * members the control needs are made in initMemberVariables, and fields set there or in
	 * createControl must have no initializer.
	 */
	protected Viewer(Composite parent, int style, Object... args) {
		super();
		initMemberVariables(args);
		control = createControl(parent, style);
		value = defaultValue();
		updateView();
	}

	/**
	 * Wrap an existing control; {@link #createControl(Composite, int)} is not called.
	 */
	protected Viewer(Control control) {
		// The view is not filled here; subclasses call init() when ready.
		super();
		initMemberVariables();
		this.control = control;
		value = defaultValue();
	}

	public void addValueChangedListener(IValueChangedListener listener) {
		listeners.add(listener);
	}

	/**
	 * @return the value without taking the control's state first
	 */
	protected T basicGetValue() {
		return value;
	}

	/**
	 * Store the value; subclasses derive their state from it.
	 */
	protected void basicSetValue(T value) {
		this.value = value;
	}

	/**
	 * Take the state of the control into the value.
	 */
	protected void basicUpdateModel() {
		// subclasses read their controls
	}

	/**
	 * Show the value in the control.
	 */
	protected void basicUpdateView() {
		// subclasses fill their controls
	}

	/**
	 * @return <code>Boolean.TRUE</code> if the value is true
	 */
	public boolean booleanValue() {
		Object current = getValue();
		if (current instanceof Boolean) {
			return ((Boolean) current).booleanValue();
		}
		// Other values go through their string: "true" in any case gives true, "yes" or null give
		// false.
		return current != null && Boolean.parseBoolean(current.toString());
	}

	/**
	 * Build the control showing the value.
	 */
	protected abstract Control createControl(Composite parent, int style);

	/**
	 * @return the value set when the viewer is created
	 */
	protected T defaultValue() {
		return null;
	}

	public Control getControl() {
		return control;
	}

	/**
	 * @return the value, including what the user entered so far
	 */
	public T getValue() {
		return value;
	}

	/**
	 * Bring the control up to date with the value; subclasses call it when their own
	 * construction is complete.
	 */
	protected void init() {
		updateView();
	}

	/**
	 * Called first by the constructor with its extra arguments, so members the control needs
	 * exist before it is created.
	 */
	protected void initMemberVariables(Object... args) {
		// nothing in the base
	}

	public int intValue() {
		Object current = getValue();
		if (current instanceof Number) {
			return ((Number) current).intValue();
		}
		// Numbers are truncated (2.9 gives 2); strings are trimmed, " 42 " gives 42; anything else
		// throws NumberFormatException.
		return current == null ? 0 : Integer.parseInt(current.toString().trim());
	}

	protected boolean isControlAlive() {
		return control != null && !control.isDisposed();
	}

	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * @return <code>true</code> while the control is being filled from the value
	 */
	protected boolean isUpdating() {
		return updating;
	}

	public long longValue() {
		Object current = getValue();
		if (current instanceof Number) {
			return ((Number) current).longValue();
		}
		return current == null ? 0 : Long.parseLong(current.toString().trim());
	}

	public void removeValueChangedListener(IValueChangedListener listener) {
		listeners.remove(listener);
	}

	protected void setControl(Control control) {
		this.control = control;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		updateEnablement();
	}

	public void setValue(T value) {
		basicSetValue(value);
		updateView();
	}

	/**
	 * @return the value as a string, <code>null</code> for no value
	 */
	public String stringValue() {
		Object current = getValue();
		return current == null ? null : current.toString();
	}

	/**
	 * Report a change by the user; changes made while the view is updated are not reported.
	 */
	protected void triggerValueChanged() {
		if (updating) {
			return;
		}
		ValueChangedEvent event = new ValueChangedEvent(this);
		// A copy, so a listener may add or remove listeners while being notified.
		for (IValueChangedListener listener : new ArrayList<IValueChangedListener>(listeners)) {
			listener.valueChanged(event);
		}
	}

	/**
	 * Enable or disable the control as the viewer is.
	 */
	protected void updateEnablement() {
		if (isControlAlive()) {
			control.setEnabled(enabled);
		}
	}

	/**
	 * Take the state of the control into the value; without a control nothing happens.
	 */
	public void updateModel() {
		// Not while updating, so a half filled control is never read back into the value.
		if (!isControlAlive() || updating) {
			return;
		}
		basicUpdateModel();
	}

	/**
	 * Show the value in the control; without a control nothing happens.
	 */
	public void updateView() {
		if (!isControlAlive()) {
			return;
		}
		updating = true;
		try {
			basicUpdateView();
		} finally {
			// Reset even if basicUpdateView throws, or updates would stay suppressed.
			updating = false;
		}
		// After filling, since subclasses may recreate or replace parts of the control.
		updateEnablement();
	}

}
