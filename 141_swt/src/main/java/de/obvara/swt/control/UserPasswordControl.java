package de.obvara.swt.control;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Two labelled fields for a user name and a password (hidden).
 */
public class UserPasswordControl extends Composite {

	private final Text password;

	private final Text userName;

	public UserPasswordControl(Composite parent, int style) {
		super(parent, style);
		// Two columns: each label sits left of its field, which takes the spare width.
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		setLayout(layout);
		new Label(this, SWT.NONE).setText(PACKAGE.Messages.getString("UserPasswordControl.User"));
		userName = new Text(this, SWT.BORDER | SWT.SINGLE);
		userName.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		new Label(this, SWT.NONE).setText(PACKAGE.Messages
				.getString("UserPasswordControl.Password"));
		password = new Text(this, SWT.BORDER | SWT.SINGLE | SWT.PASSWORD);
		password.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
	}

	public String getPassword() {
		return password.getText();
	}

	public String getUserName() {
		return userName.getText();
	}

	@Override
	public void setEnabled(boolean enabled) {
		// The fields are disabled too, not only the composite.
		super.setEnabled(enabled);
		userName.setEnabled(enabled);
		password.setEnabled(enabled);
	}

	public void setPassword(String value) {
		// Text.setText rejects null, so null gives an empty field.
		password.setText(value == null ? "" : value);
	}

	public void setUserName(String value) {
		userName.setText(value == null ? "" : value);
	}

}
