/*
 * Wizard page that asks for a password twice and passes it on as the idPassword argument.
 * createControl builds two masked fields, and each keystroke in either field refreshes the wizard
 * buttons, which re-runs isPageComplete and checkInputs. The page therefore becomes complete only
 * once both entries match and are not empty. pageCommit then stores the first entry and delegates
 * to the superclass.
 */
package com.rentatix.security.certstore.certs.generate;

import com.rentatix.claptz.common.wizard.swt.CommonWizardPage;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.SWTTools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class CertificatePasswordPage extends CommonWizardPage {

	private final static IMessageBundle Msg = PACKAGE.Messages;

	public static final String PAGE_NAME = "CertificatePassword";

	private Text textPassword;
	private Text textPasswordConf;

	public CertificatePasswordPage() {
		super(PAGE_NAME);
		setTitle(Msg.getString("CertificatePasswordPage.TitlePage"));
	}

	/**
	 * An empty password is rejected first, so two empty fields do not complete the page even
	 * though they are equal. Otherwise the entries must match exactly, case included. For example,
	 * "Secret1" against "secret1" fails.
	 */
	protected boolean checkInputs() {
		if (textPassword.getText() == null || textPassword.getText().length() == 0) {
			return false;
		}
		if (!textPassword.getText().equals(textPasswordConf.getText())) {
			return false;
		}
		return true;
	}

	@Override
	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);

		GridLayout gridLayout = new GridLayout(2, false);
		SWTTools.configureLayout(gridLayout, true);
		composite.setLayout(gridLayout);

		Label labelInfo = new Label(composite, SWT.WRAP);
		GridData data = new GridData(SWT.FILL, SWT.NONE, true, false);
		data.horizontalSpan = 2;
		labelInfo.setLayoutData(data);
		labelInfo.setText(Msg.getString("CertificatePasswordPage.Dialog.Label.Infotext"));

		Group groupCert = new Group(composite, SWT.NONE);
		groupCert.setText(Msg.getString("CertificatePasswordPage.Dialog.Group.Paswd"));
		groupCert.setLayout(gridLayout);
		data = new GridData(SWT.FILL, SWT.NONE, true, false);
		data.horizontalSpan = 2;
		groupCert.setLayoutData(data);

		Label labelPasw = new Label(groupCert, SWT.NONE);
		labelPasw.setText(Msg.getString("CertificatePasswordPage.Dialog.Label.Paswd"));
		// SWT.PASSWORD masks the typed characters. Both fields share the 40-character limit, so
		// the confirmation field can hold any password the first field accepts.
		textPassword = new Text(groupCert, SWT.PASSWORD | SWT.BORDER);
		data = new GridData(SWT.FILL, SWT.NONE, true, false);
		textPassword.setLayoutData(data);
		textPassword.setTextLimit(40);

		// Refreshing the buttons here and on the confirmation field re-evaluates the match after
		// an edit in either field.
		textPassword.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent event) {
				getContainer().updateButtons();
			}
		});

		Label labelPaswConf = new Label(groupCert, SWT.NONE);
		labelPaswConf.setText(Msg.getString("CertificatePasswordPage.Dialog.Label.PaswdConf"));
		textPasswordConf = new Text(groupCert, SWT.PASSWORD | SWT.BORDER);
		data = new GridData(SWT.FILL, SWT.NONE, true, false);
		textPasswordConf.setLayoutData(data);
		textPasswordConf.setTextLimit(40);

		textPasswordConf.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent event) {
				getContainer().updateButtons();
			}
		});

		setControl(composite);

	}

	@Override
	public boolean isPageComplete() {
		// checkInputs must not run while the text fields are still null, before createControl.
		if (!isControlCreated()) {
			return false;
		}
		return checkInputs();
	}

	@Override
	protected boolean pageCommit() {
		// Only the first field is committed, because checkInputs has already required the
		// confirmation to be identical.
		getArgs().put("idPassword", textPassword.getText());
		return super.pageCommit();
	}

}
