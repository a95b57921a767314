package de.obvara.swt.viewer.common;

import de.obvara.tools.reflect.ObjectTools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

/**
 * Shows an object by its label in a read only text field; buttons next to it (chosen by the
 * button flags, by default only select) let the user choose another object
 * ({@link #onSelect()}), create one ({@link #onCreate()}), edit it ({@link #onEdit(Object, boolean)})
 * or clear the value.
 * 
 * @param <T>
 *            the type of the object
 */
public class ObjectTextSelector<T> extends Viewer<T> {

	public static final int BUTTON_SELECT = 1;

	public static final int BUTTON_CREATE = 2;

	public static final int BUTTON_EDIT = 4;

	public static final int BUTTON_CLEAR = 16;

	private int buttonFlags;

	private Button editButton;

	private Text text;

	public ObjectTextSelector(Composite parent, int style) {
		super(parent, style, Integer.valueOf(BUTTON_SELECT));
	}

	public ObjectTextSelector(Composite parent, int style, int buttonFlags) {
		super(parent, style, Integer.valueOf(buttonFlags));
	}

	private Button addButton(Composite composite, String label, int flag,
			SelectionAdapter listener) {
		if ((buttonFlags & flag) == 0) {
			return null;
		}
		Button button = new Button(composite, SWT.PUSH);
		button.setText(label);
		button.addSelectionListener(listener);
		((GridLayout) composite.getLayout()).numColumns++;
		return button;
	}

	@Override
	protected void basicUpdateView() {
		super.basicUpdateView();
		T value = basicGetValue();
		text.setText(value == null ? "" : createLabel(value));
		if (editButton != null) {
			// Edit follows both the viewer's enablement and isEnabledEdit, checked again on every
			// view update.
			editButton.setEnabled(isEnabled() && isEnabledEdit());
		}
	}

	/**
	 * Take <code>value</code> as the new value chosen by the user (<code>null</code> keeps the
	 * current one).
	 */
	protected void choose(T value) {
		// Null, as returned by a cancelled dialog, keeps the current value and reports no change.
		if (value != null) {
			setValue(value);
			triggerValueChanged();
		}
	}

	@Override
	protected Control createControl(Composite parent, int style) {
		Composite composite = new Composite(parent, style);
		GridLayout layout = new GridLayout(1, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		composite.setLayout(layout);
		text = new Text(composite, SWT.BORDER | SWT.READ_ONLY | SWT.SINGLE);
		text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		addButton(composite, "...", BUTTON_SELECT, new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				choose(onSelect());
			}
		});
		addButton(composite, "New", BUTTON_CREATE, new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				choose(onCreate());
			}
		});
		editButton = addButton(composite, "Edit", BUTTON_EDIT, new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				T value = basicGetValue();
				// Edit does nothing without a value.
				if (value != null) {
					choose(onEdit(value, true));
				}
			}
		});
		addButton(composite, "Clear", BUTTON_CLEAR, new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Clears directly, not through choose, since choose ignores null.
				setValue(null);
				triggerValueChanged();
			}
		});
		return composite;
	}

	protected String createLabel(T value) {
		return ObjectTools.createLabel(value);
	}

	@Override
	protected void initMemberVariables(Object... args) {
		super.initMemberVariables(args);
		// Without an Integer argument only the select button is shown.
		buttonFlags = args.length > 0 && args[0] instanceof Integer ? (Integer) args[0]
				: BUTTON_SELECT;
	}

	/**
	 * @return <code>true</code> if the value may be edited
	 */
	protected boolean isEnabledEdit() {
		return basicGetValue() != null;
	}

	/**
	 * Let the user create a new object.
	 * 
	 * @return the object or <code>null</code> if cancelled
	 */
	protected T onCreate() {
		return null;
	}

	/**
	 * Let the user edit <code>value</code>.
	 * 
	 * @param cancel
	 *            <code>true</code> if the user may cancel
	 * @return the edited object or <code>null</code> if cancelled
	 */
	protected T onEdit(T value, boolean cancel) {
		// By default the value is taken back unchanged, which still reports a change.
		return value;
	}

	/**
	 * Let the user choose an object.
	 * 
	 * @return the object chosen or <code>null</code> if the choice was cancelled
	 */
	protected T onSelect() {
		return null;
	}

}
