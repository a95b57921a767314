/*
 * Root page of the variable preferences: an empty two-column composite whose commit stores nothing
 * and always reports success.
 */
package com.rentatix.claptz.common.variables.swt;

import com.rentatix.claptz.common.preferences.swt.CommonPreferencesPage;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.SWTTools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * Root preferences page for the variables.
 * 
 */
public class VariablesRootPreferences extends CommonPreferencesPage {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private Composite composite;

	public VariablesRootPreferences() {
		super(Msg.getString("VariablesRootPreferences.TitlePage")); //$NON-NLS-1$
	}

	@Override
	public void createControl(Composite parent) {
		composite = new Composite(parent, SWT.NONE);
		setControl(composite);

		initializeDialogUnits(composite);
		GridLayout layout = new GridLayout(2, false);
		SWTTools.configureLayout(layout, false);
		composite.setLayout(layout);
	}

	@Override
	protected boolean pageCommit() {
		// Returns true without calling the superclass, so committing this page saves nothing.
		return true;
	}

}
