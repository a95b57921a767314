/*
 * Preference page for signature devices whose createControl builds an empty two-column composite
 * and registers it as the page control. It reads no settings and overrides no commit logic.
 */
package com.rentatix.security.app.signing.ui;

import com.rentatix.claptz.common.preferences.swt.CommonPreferencesPage;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.SWTTools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class SignatureDevicePreferencePage extends CommonPreferencesPage {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	private Composite composite;

	public SignatureDevicePreferencePage() {
		super(Msg.getString("SignatureDevicePreferencePage.title"));
	}

	@Override
	public void createControl(Composite parent) {
		composite = new Composite(parent, SWT.NONE);
		setControl(composite);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// Same two-column layout setup as the other signing preference pages, with no child
		// controls yet.
		GridLayout layout = new GridLayout(2, false);
		SWTTools.configureLayout(layout, false);
		composite.setLayout(layout);
	}

}
