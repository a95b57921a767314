/*
 * Offers one checkbox whose text comes from the DontShowSuccessMessage entry, backed by the
 * boolean key dlgToggleDontShowSuccess. Unlike the environment-backed pages, it reads and writes
 * that key through getPreferences. createPreferences supplies a node at a fixed path under the
 * preferences factory root. createControl loads the stored flag into the checkbox, and pageCommit
 * writes the checkbox state back before the base commit runs.
 */
package com.rentatix.security.app.encryption.ui;

import com.rentatix.claptz.common.preferences.swt.CommonPreferencesPage;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.preferences.PreferencesFactory;
import de.obvara.tools.swt.SWTTools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class EncryptionWizardPreferencePage extends CommonPreferencesPage {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	private Composite composite;

	private Button btnDontShowSuccess;

	public EncryptionWizardPreferencePage() {
		super(Msg.getString("EncryptionWizardPreferencePage.Title")); //$NON-NLS-1$
	}

	@Override
	public void createControl(Composite parent) {
		composite = new Composite(parent, SWT.NONE);
		setControl(composite);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		GridLayout compositeLayout = new GridLayout(1, false);
		SWTTools.configureLayout(compositeLayout, false);
		composite.setLayout(compositeLayout);

		btnDontShowSuccess = new Button(composite, SWT.CHECK);
		btnDontShowSuccess.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER,
				false, false));
		btnDontShowSuccess.setText(Msg
				.getString("EncryptionWizardPreferencePage.DontShowSuccessMessage")); //$NON-NLS-1$
		btnDontShowSuccess.setSelection(getPreferences().getBoolean(
				"dlgToggleDontShowSuccess")); //$NON-NLS-1$
	}

	/**
	 * The path is absolute and constant, so every instance of this page asks the root for the same
	 * node path.
	 */
	protected IPreferences createPreferences() {
		return PreferencesFactory
				.get()
				.getRoot()
				.node("/com.rentatix.prefs.security.crypt.wizard/encryption/common"); //$NON-NLS-1$
	}

	@Override
	protected boolean pageCommit() {
		// The key must match the one read in createControl, or the saved value would not appear
		// when the page is opened again.
		getPreferences().putBoolean("dlgToggleDontShowSuccess", btnDontShowSuccess.getSelection()); //$NON-NLS-1$
		return super.pageCommit();
	}
}
