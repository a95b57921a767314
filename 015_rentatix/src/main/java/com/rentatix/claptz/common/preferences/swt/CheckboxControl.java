/*
 * Shows one boolean preference as a check box and writes the box's state back on commit.
 */
package com.rentatix.claptz.common.preferences.swt;

import de.obvara.tools.preferences.IPreferences;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class CheckboxControl extends CommonControl {

	private Button button;

	public CheckboxControl(IPreferences rootNode) {
		super(rootNode);
	}

	@Override
	public void commit() {
		boolean selection = button.getSelection();
		getPreferencesNode().put(getProperty(),selection);
	}

	@Override
	public void createControl(Composite composite) {
		button = new Button(composite, SWT.CHECK);
		button.setText(getLabel());
		// The stored string is parsed, so only "true" in any letter case checks the box; the empty
		// default leaves it unchecked.
		boolean value = Boolean.parseBoolean(getPreferencesValue());
		button.setSelection(value);

		GridData gridData = new GridData(SWT.NONE, SWT.NONE, false, false);
		// Spans both columns of the page's two-column grid, since the check box carries its own
		// label.
		gridData.horizontalSpan = 2;
		button.setLayoutData(gridData);

		if (getTip() != null && !getTip().trim().equals("")) { //$NON-NLS-1$
			button.setToolTipText(getTip());
		}
	}
}
