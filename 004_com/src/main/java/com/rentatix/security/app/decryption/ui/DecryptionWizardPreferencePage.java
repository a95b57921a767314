/*
 * Shows a single checkbox for hiding the device selection page. createControl sets the checkbox
 * from the boolean flag "dlgToggleHideDeviceSelection" in the page preferences. pageCommit writes
 * the checkbox state back under the same key and then runs the superclass commit.
 * createPreferences names a fixed absolute node under the preferences root.
 */
package com.rentatix.security.app.decryption.ui;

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

public class DecryptionWizardPreferencePage extends CommonPreferencesPage {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private Composite composite;
	private Button btnHideDeviceSelectionPage;

	public DecryptionWizardPreferencePage() {
		super(Msg.getString("DecryptionWizardPreferencePage.Title")); //$NON-NLS-1$
	}

	public void createControl(Composite parent) {
		composite = new Composite(parent, SWT.NONE);
		// the root composite is the page control. No additional level.
		setControl(composite);

		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// One column is enough, because the checkbox is the only widget.
		GridLayout layout = new GridLayout(1, false);
		SWTTools.configureLayout(layout, false);
		composite.setLayout(layout);

		btnHideDeviceSelectionPage = new Button(composite, SWT.CHECK);
		btnHideDeviceSelectionPage.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false,
				false));
		btnHideDeviceSelectionPage.setText(Msg
				.getString("DecryptionWizardPreferencePage.HideDeviceSelectionPage")); //$NON-NLS-1$
		// When the page opens, the checkbox shows the stored flag rather than a hard-coded
		// default.
		btnHideDeviceSelectionPage.setSelection(getPreferences().getBoolean(
				"dlgToggleHideDeviceSelection")); //$NON-NLS-1$
	}

	/**
	 * The path starts at the preferences root, so the flag is always stored at this node. Note
	 * that the node sits under encryption/common even though this is the decryption wizard page.
	 */
	protected IPreferences createPreferences() {
		return PreferencesFactory.get().getRoot().node(
				"/com.rentatix.prefs.security.crypt.wizard/encryption/common"); //$NON-NLS-1$
	}

	@Override
	protected boolean pageCommit() {
		// createControl must run before pageCommit, because the button is only created there. The
		// flag is written before the superclass commit so that the commit includes the new value.
		getPreferences().putBoolean("dlgToggleHideDeviceSelection", //$NON-NLS-1$
				btnHideDeviceSelectionPage.getSelection());
		return super.pageCommit();
	}

}
