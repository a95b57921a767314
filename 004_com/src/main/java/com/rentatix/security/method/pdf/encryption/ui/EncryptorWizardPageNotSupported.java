/*
 * Dead-end wizard page with a large warning icon next to a wrapping message text, with the title
 * and intro message taken from the message bundle. isPageComplete always returns false, so while
 * this page is shown the wizard never treats it as done.
 */
package com.rentatix.security.method.pdf.encryption.ui;

import com.rentatix.claptz.common.wizard.swt.CommonWizardPage;

import de.obvara.tools.enumeration.common.EnumIconSize;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.SWTTools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class EncryptorWizardPageNotSupported extends CommonWizardPage {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	public EncryptorWizardPageNotSupported(String pageName) {
		super(pageName);
		setTitle(Msg.getString("EncryptorWizardPageNotSupported.title")); //$NON-NLS-1$
	}

	@Override
	public void createControl(Composite parent) {
		setMessage(Msg
				.getString("EncryptorWizardPageNotSupported.introMessage")); //$NON-NLS-1$
		Composite control = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		SWTTools.configureLayout(layout, true);
		// Two columns: the icon label in the first and the message label in the second.
		layout.numColumns = 2;
		layout.makeColumnsEqualWidth = false;
		control.setLayout(layout);

		Label label = new Label(control, SWT.WRAP);
		// The icon is loaded through this class's class loader at the large size, using the
		// label's display.
		Image icon = SWTTools.getImage("icons/warning", getClass(), getClass() //$NON-NLS-1$
				.getClassLoader(), EnumIconSize.LARGE, label.getDisplay(), true);
		label.setImage(icon);
		// The icon cell neither fills nor grabs space, so it keeps its natural size.
		GridData labelLayout = new GridData(0, 0, false, false);
		label.setLayoutData(labelLayout);

		label = new Label(control, SWT.WRAP);
		label.setText(Msg.getString("EncryptorWizardPageNotSupported.text")); //$NON-NLS-1$
		// The message label fills and grabs the remaining width so its wrapping text can use it.
		labelLayout = new GridData(SWT.FILL, 0, true, false);
		label.setLayoutData(labelLayout);
		setControl(control);
	}

	@Override
	public boolean isPageComplete() {
		// Ignores the base class state entirely, so nothing can mark this page complete.
		return false;
	}
}
