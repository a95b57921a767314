package de.obvara.swt.viewer.common;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Shows and edits a boolean in a check box. A nullable viewer shows <code>null</code> as a grayed
 * check box and cycles through true, false and null.
 */
public class BooleanViewer extends Viewer<Boolean> {

	private Button button;

	private boolean nullable;

	public BooleanViewer(Composite parent, int style) {
		super(parent, style);
	}

	@Override
	protected void basicUpdateModel() {
		super.basicUpdateModel();
		// Grayed means null only for a nullable viewer.
		if (nullable && button.getGrayed()) {
			basicSetValue(null);
		} else {
			basicSetValue(button.getSelection());
		}
	}

	@Override
	protected void basicUpdateView() {
		super.basicUpdateView();
		Boolean value = basicGetValue();
		if (value == null && nullable) {
			button.setGrayed(true);
			// Grayed is shown selected so the box displays the mixed mark.
			button.setSelection(true);
		} else {
			button.setGrayed(false);
			button.setSelection(value != null && value.booleanValue());
		}
	}

	@Override
	public boolean booleanValue() {
		Boolean value = getValue();
		// Null counts as false.
		return value != null && value.booleanValue();
	}

	@Override
	protected Control createControl(Composite parent, int style) {
		button = new Button(parent, style | SWT.CHECK);
		button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (nullable) {
					// cycle: null -> true -> false -> null
					if (button.getGrayed()) {
						// When this runs the click has already toggled the selection; a grayed box
						// (null) was cleared, so make it plain true.
						button.setGrayed(false);
						button.setSelection(true);
					} else if (!button.getSelection()) {
						// was true, the click cleared it: keep false
					} else {
						// False was clicked to checked; graying it makes it null.
						button.setGrayed(true);
					}
				}
				updateModel();
				triggerValueChanged();
			}
		});
		return button;
	}

	@Override
	protected Boolean defaultValue() {
		return Boolean.FALSE;
	}

	@Override
	public Boolean getValue() {
		updateModel();
		return super.getValue();
	}

	public boolean isNullable() {
		return nullable;
	}

	public void setNullable(boolean nullable) {
		this.nullable = nullable;
		// Refresh, so a null value is shown grayed or plain as the new flag requires.
		updateView();
	}

	/**
	 * Set the label of the check box.
	 */
	public void setText(String text) {
		button.setText(text == null ? "" : text);
	}

}
