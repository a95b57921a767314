/*
 * Sets up a preference page whose control is one composite with a two-column grid layout and no
 * widgets in it. The title comes from the package message bundle, and the settings come from the
 * crypt environment.
 */
package com.rentatix.security.app.crypt.ui;

import com.rentatix.claptz.common.preferences.swt.CommonPreferencesPage;
import com.rentatix.security.app.crypt.CryptEnvironment;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.preferences.IPreferencesSupport;
import de.obvara.tools.swt.SWTTools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class CryptPreferencePage extends CommonPreferencesPage {

	private static final IMessageBundle Msg = PACKAGE.Messages;
	private Composite composite;

	public CryptPreferencePage() {
		super(Msg.getString("CryptPreferencePage.TitlePage")); //$NON-NLS-1$
	}

	/**
	 * The composite is made the page control before its layout data and layout are set. Any
	 * widgets added later must use this composite as their parent.
	 */
	public void createControl(Composite parent) {
		composite = new Composite(parent, SWT.NONE);
		// the root composite is the page control. No additional level.
		setControl(composite);

		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// Two columns of unequal width are prepared, but nothing is placed in them, so the page
		// shows as an empty grid.
		GridLayout layout = new GridLayout(2, false);
		SWTTools.configureLayout(layout, false);
		composite.setLayout(layout);

	}

	/**
	 * @see com.rentatix.claptz.common.preferences.swt.CommonPreferencesPage#getPreferencesSupport()
	 */
	@Override
	protected IPreferencesSupport getPreferencesSupport() {
		// Returns the crypt environment singleton as the preference store, the same store that
		// DecryptionPreferencePage returns.
		return CryptEnvironment.get();
	}

}
