package de.obvara.swt.viewer.common;

import de.obvara.tools.presentation.PresentationHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Selects one object of a list of values in a read only drop down list, showing the objects by
 * their label. A nullable selector offers an empty entry first.
 * 
 * @param <T>
 *            the type of the values
 */
public class ObjectDropDownSelector<T> extends Viewer<T> {

	private Combo combo;

	private boolean nullable;

	private List<T> values;

	public ObjectDropDownSelector(Composite parent) {
		this(parent, SWT.NONE);
	}

	public ObjectDropDownSelector(Composite parent, int style) {
		super(parent, style);
	}

	@Override
	protected void basicUpdateModel() {
		super.basicUpdateModel();
		// With the empty entry at index 0, combo index 2 is values.get(1). No selection (-1) or
		// the empty entry gives null.
		int index = combo.getSelectionIndex() - (nullable ? 1 : 0);
		basicSetValue(index < 0 ? null : values.get(index));
	}

	@Override
	protected void basicUpdateView() {
		super.basicUpdateView();
		List<String> labels = new ArrayList<String>();
		if (nullable) {
			labels.add("");
		}
		for (T value : values) {
			labels.add(createLabel(value));
		}
		// The items are rebuilt from values on every view update, so setValues and setNullable
		// show at once.
		combo.setItems(labels.toArray(new String[labels.size()]));
		// Matched by equals. A value not in the list selects the empty entry, or nothing when not
		// nullable.
		int index = values.indexOf(basicGetValue());
		if (index >= 0) {
			combo.select(index + (nullable ? 1 : 0));
		} else if (nullable) {
			combo.select(0);
		} else {
			combo.deselectAll();
		}
	}

	@Override
	protected Control createControl(Composite parent, int style) {
		combo = new Combo(parent, style | SWT.READ_ONLY | SWT.DROP_DOWN);
		combo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				updateModel();
				triggerValueChanged();
			}
		});
		return combo;
	}

	/**
	 * @return the text shown for <code>value</code>
	 */
	protected String createLabel(T value) {
		// the label a user reads (ObjectTools' label tells instances apart in logs)
		return new PresentationHandler().getLabel(value);
	}

	@Override
	public T getValue() {
		// Reads the combo first, so the value follows the current selection.
		updateModel();
		return super.getValue();
	}

	public List<T> getValues() {
		return values;
	}

	public boolean isNullable() {
		return nullable;
	}

	public void setNullable(boolean nullable) {
		this.nullable = nullable;
		updateView();
	}

	/**
	 * The values to choose from.
	 */
	public void setValues(Collection<? extends T> newValues) {
		// Replaces the choices; null leaves the list empty.
		values.clear();
		if (newValues != null) {
			values.addAll(newValues);
		}
		updateView();
	}

	public void setValues(T[] newValues) {
		// A null array clears the choices like a null collection.
		setValues(newValues == null ? null : Arrays.asList(newValues));
	}

	/**
	 * The members are made here, before the control is created (field initializers would run
	 * only after it).
	 */
	@Override
	protected void initMemberVariables(Object... args) {
		super.initMemberVariables(args);
		nullable = true;
		values = new ArrayList<T>();
	}

}
