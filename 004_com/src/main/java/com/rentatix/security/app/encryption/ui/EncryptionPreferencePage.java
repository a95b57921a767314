/*
 * Shows one checkbox for the auto-save document flag held by CryptEnvironment. createControl
 * builds a two-column grid, lets the checkbox span both columns and sets it from the environment's
 * current flag. pageCommit copies the checkbox state back into the environment and then defers to
 * the base commit. The same environment is returned as the page's preferences support, and the
 * autoSave field connects control creation to the later commit.
 */
package com.rentatix.security.app.encryption.ui;

import com.rentatix.claptz.common.preferences.swt.CommonPreferencesPage;
import com.rentatix.security.app.crypt.CryptEnvironment;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.preferences.IPreferencesSupport;
import de.obvara.tools.swt.SWTTools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class EncryptionPreferencePage extends CommonPreferencesPage {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	private Button autoSave;

	private Composite composite;

	public EncryptionPreferencePage() {
		super(Msg.getString("EncryptionPreferencePage.TitlePage")); //$NON-NLS-1$
	}

	@Override
	public void createControl(Composite parent) {
		composite = new Composite(parent, SWT.NONE);
		setControl(composite);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		GridLayout compositeLayout = new GridLayout(2, false);
		SWTTools.configureLayout(compositeLayout, false);
		composite.setLayout(compositeLayout);

		autoSave = new Button(composite, SWT.CHECK);
		GridData autoSaveGD = new GridData(SWT.FILL, SWT.NONE, true, false);
		// Spanning both columns keeps the checkbox and its text on a single row of the two-column
		// grid, with no empty cell beside it.
		autoSaveGD.horizontalSpan = 2;
		autoSave.setLayoutData(autoSaveGD);
		autoSave.setText(Msg.getString("EncryptionPreferencePage.autoSaveLabel")); //$NON-NLS-1$

		autoSave.setSelection(CryptEnvironment.get().isAutoSaveDocument());
	}

	@Override
	protected IPreferencesSupport getPreferencesSupport() {
		return CryptEnvironment.get();
	}

	@Override
	protected boolean pageCommit() {
		CryptEnvironment.get().setAutoSaveDocument(autoSave.getSelection());
		return super.pageCommit();
	}

}
