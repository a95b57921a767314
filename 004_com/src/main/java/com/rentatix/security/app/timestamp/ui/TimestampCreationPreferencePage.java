/*
 * Shows one checkbox, spanning both grid columns, for the timestamp environment's
 * auto-save-document flag; the flag is read when the page is created and written back on commit.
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
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * A preference page for the timestamp creation settings.
 */
public class TimestampCreationPreferencePage extends CommonPreferencesPage {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	private Button autoSave;

	private Composite composite;

	public TimestampCreationPreferencePage() {
		super(Msg.getString("TimestampCreationPreferencePage.title")); //$NON-NLS-1$
	}

	@Override
	public void createControl(Composite parent) {
		composite = new Composite(parent, SWT.NONE);
		setControl(composite);
		composite.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		GridLayout layout = new GridLayout(2, false);
		SWTTools.configureLayout(layout, false);
		composite.setLayout(layout);
		createPrefAutoSave(composite);
	}

	private void createPrefAutoSave(Composite composite) {
		autoSave = new Button(composite, SWT.CHECK);
		{
			GridData data = new GridData(GridData.FILL, SWT.NONE, true, false);
			data.horizontalSpan = 2;
			autoSave.setLayoutData(data);
			autoSave.setText(Msg.getString("TimestampCreationPreferencePage.autoSaveLabel")); //$NON-NLS-1$
		}
		// The initial state comes from the environment at creation time, so later changes made
		// elsewhere are not shown until the page is built again.
		autoSave.setSelection(TimestampEnvironment.get().isAutoSaveDocument());
	}

	@Override
	protected IPreferencesSupport getPreferencesSupport() {
		return TimestampEnvironment.get();
	}

	@Override
	protected boolean pageCommit() {
		// The flag is set before the store call so that the stored preferences include the new
		// value; only then does the base class commit run.
		TimestampEnvironment.get().setAutoSaveDocument(autoSave.getSelection());
		TimestampEnvironment.get().preferencesStore();
		return super.pageCommit();
	}

}
