/*
 * Provides an empty general preference page backed by the timestamp environment; its two-column
 * grid holds no widgets, and commit is left entirely to the base class.
 */
package com.rentatix.security.app.timestamp.ui;

import com.rentatix.claptz.common.preferences.swt.CommonPreferencesPage;
import com.rentatix.security.app.timestamp.TimestampEnvironment;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.preferences.IPreferencesSupport;
import de.obvara.tools.swt.SWTTools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * The general preference page of the timestamp application.
 */
public class TimestampPreferencePage extends CommonPreferencesPage {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	private Composite composite;

	public TimestampPreferencePage() {
		super(Msg.getString("TimestampPreferencePage.TitlePage")); //$NON-NLS-1$
	}

	@Override
	public void createControl(Composite parent) {
		composite = new Composite(parent, SWT.NONE);
		setControl(composite);
		// The page composite fills its parent's grid cell in both directions.
		composite.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		GridLayout layout = new GridLayout(2, false);
		SWTTools.configureLayout(layout, false);
		composite.setLayout(layout);
	}

	@Override
	protected IPreferencesSupport getPreferencesSupport() {
		return TimestampEnvironment.get();
	}

	@Override
	protected boolean pageCommit() {
		// Adds nothing to the base commit.
		return super.pageCommit();
	}

}
