/*
 * Preferences control made of a label and a single-line text field bound to one preference
 * property.
 */
package com.rentatix.claptz.common.preferences.swt;

import de.obvara.tools.preferences.IPreferences;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class TextControl extends CommonControl {
	private Text text;

	public TextControl(IPreferences preferences) {
		super(preferences);
	}

	/**
	 * Stores the field's current text under the property; the field exists only after
	 * createControl.
	 */
	public void commit() {
		String newText = text.getText();
		getPreferencesNode().put(getProperty(), newText);
	}

	public void createControl(Composite composite) {
		Label label = new Label(composite, SWT.NONE);
		label.setText(getLabel());
		GridData data = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		label.setLayoutData(data);

		text = new Text(composite, SWT.BORDER);
		// The field starts with the value currently stored for the property.
		text.setText(getPreferencesValue());
		// The field fills and grabs spare horizontal space, while the label keeps its natural
		// size.
		data = new GridData(SWT.FILL, SWT.FILL, true, false);
		text.setLayoutData(data);

		// The tooltip is set only for a tip that is non-null and not blank after trim.
		if (getTip() != null && !getTip().trim().equals("")) { //$NON-NLS-1$
			text.setToolTipText(getTip());
		}
	}
}
