/*
 * Sets up a decryption preference page whose control is an empty two-column grid composite. Its
 * title comes from the package messages, and it is backed by the crypt environment preferences.
 */
package com.rentatix.security.app.decryption.ui;

import com.rentatix.claptz.common.preferences.swt.CommonPreferencesPage;
import com.rentatix.security.app.crypt.CryptEnvironment;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.preferences.IPreferencesSupport;
import de.obvara.tools.swt.SWTTools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class DecryptionPreferencePage extends CommonPreferencesPage {

	private static final IMessageBundle Msg = PACKAGE.Messages;
	private Composite composite;

	public DecryptionPreferencePage() {
		super(Msg.getString("DecryptionPreferencePage.TitlePage")); //$NON-NLS-1$
	}

	/**
	 * The composite becomes the page control directly and fills its parent in both directions. No
	 * widgets are added yet.
	 */
	public void createControl(Composite parent) {
		composite = new Composite(parent, SWT.NONE);
		// the root composite is the page control. No additional level.
		setControl(composite);

		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		GridLayout layout = new GridLayout(2, false);
		SWTTools.configureLayout(layout, false);
		composite.setLayout(layout);

	}

	/**
	 * @see com.rentatix.claptz.common.preferences.swt.CommonPreferencesPage#getPreferencesSupport()
	 */
	@Override
	protected IPreferencesSupport getPreferencesSupport() {
		// Shares the crypt environment store, so values saved here live in the same settings as
		// the crypt preference page.
		return CryptEnvironment.get();
	}

}
