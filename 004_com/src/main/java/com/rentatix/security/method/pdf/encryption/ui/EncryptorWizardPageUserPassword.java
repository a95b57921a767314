/*
 * Asks for the user password twice in masked fields and keeps the page incomplete while the two
 * entries differ. Every key release in either field calls checkPassword again. pageCommit stores
 * the first field as "userPassword", or null when it was left empty.
 */
package com.rentatix.security.method.pdf.encryption.ui;

import com.rentatix.claptz.common.wizard.swt.CommonWizardPage;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.swt.SWTTools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class EncryptorWizardPageUserPassword extends CommonWizardPage {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private Text pwd1;

	private Text pwd2;

	public EncryptorWizardPageUserPassword(String pageName) {
		super(pageName);
		setTitle(Msg.getString("EncryptorWizardPageUserPassword.title"));
	}

	/**
	 * Compares the raw texts, so two empty fields count as a match; for example "abc" against "ab"
	 * marks the page incomplete and shows the mismatch message.
	 */
	protected void checkPassword() {
		if (this.pwd1.getText().equals(this.pwd2.getText())) {
			setPageComplete(true);
			setErrorMessage(null);
		} else {
			setPageComplete(false);
			setErrorMessage(Msg.getString("EncryptorWizardPageUserPassword.pwdNotIdentical"));
		}
	}

	@Override
	public void createControl(Composite parent) {
		setMessage(Msg.getString("EncryptorWizardPageUserPassword.userPasswordMessage"));

		Composite comp = new Composite(parent, SWT.NULL);
		GridLayout layout = new GridLayout();
		SWTTools.configureLayout(layout, true);
		layout.numColumns = 2;
		layout.makeColumnsEqualWidth = false;
		comp.setLayout(layout);

		Label l = new Label(comp, SWT.WRAP);
		GridData grd = new GridData(SWT.FILL, SWT.NONE, true, false);
		// The explanatory label spans both grid columns, so each label-and-field pair below fills
		// one full row.
		grd.horizontalSpan = 2;
		l.setText(Msg.getString("EncryptorWizardPageUserPassword.pwdText"));
		l.setLayoutData(grd);

		this.pwd1 = createText(comp, Msg.getString("EncryptorWizardPageUserPassword.userPassword1"));
		this.pwd1.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				checkPassword();
			}
		});

		this.pwd2 = createText(comp, Msg.getString("EncryptorWizardPageUserPassword.userPassword2"));
		this.pwd2.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				checkPassword();
			}
		});

		// Run once at build time while both fields are empty, which marks the page complete, so
		// the wizard can finish without a password.
		checkPassword();

		setControl(comp);
	}

	/**
	 * Adds a caption label and a bordered password text, which take up the two columns of one grid
	 * row.
	 */
	private Text createText(Composite parent, String l) {
		final Label l1 = new Label(parent, SWT.NULL);
		l1.setLayoutData(new GridData(SWT.NULL, SWT.NULL, false, false));
		l1.setText(l);
		final Text pwd = new Text(parent, SWT.BORDER | SWT.PASSWORD);
		pwd.setLayoutData(new GridData(SWT.BEGINNING, SWT.NULL, false, false));
		return pwd;
	}

	@Override
	protected boolean pageCommit() {
		String pw = this.pwd1.getText();
		// An empty entry is stored as null rather than as an empty string.
		if (StringTools.isEmpty(pw)) {
			pw = null;
		}
		getArgs().put("userPassword", pw);
		return super.pageCommit();
	}
}
