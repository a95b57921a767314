package de.obvara.swt.dialog;

import java.util.Arrays;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * A dialog asking for user name and password, with a prompt telling what they are for. The
 * caller clears the password array it gets after use.
 */
public class AuthenticationDialog extends Dialog {

	/**
	 * Starts empty, so a cancelled dialog returns an empty array rather than null.
	 */
	private char[] password = new char[0];

	private Text passwordText;

	private final String prompt;

	private String username;

	private Text usernameText;

	public AuthenticationDialog(Shell parent, String prompt) {
		super(parent);
		this.prompt = prompt;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(PACKAGE.Messages.getString("AuthenticationDialog.Title"));
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		Composite composite = new Composite(area, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		if (prompt != null && prompt.length() > 0) {
			Label promptLabel = new Label(composite, SWT.WRAP);
			promptLabel.setText(prompt);
			GridData data = new GridData(SWT.FILL, SWT.NONE, true, false, 2, 1);
			// Bounds the wrapped prompt, so a long prompt wraps instead of widening the dialog.
			data.widthHint = 350;
			promptLabel.setLayoutData(data);
		}
		new Label(composite, SWT.NONE).setText(PACKAGE.Messages
				.getString("AuthenticationDialog.User"));
		usernameText = new Text(composite, SWT.BORDER | SWT.SINGLE);
		usernameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		usernameText.setText(username == null ? "" : username);
		new Label(composite, SWT.NONE).setText(PACKAGE.Messages
				.getString("AuthenticationDialog.Password"));
		passwordText = new Text(composite, SWT.BORDER | SWT.SINGLE | SWT.PASSWORD);
		passwordText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// With a proposed user name the focus goes straight to the password field.
		if (username != null && username.length() > 0) {
			passwordText.setFocus();
		}
		return area;
	}

	/**
	 * @return the password entered (an empty array if cancelled)
	 */
	public char[] getPassword() {
		return password;
	}

	public String getPrompt() {
		return prompt;
	}

	public String getUsername() {
		return username;
	}

	@Override
	protected void okPressed() {
		// Widget values are read before super.okPressed, which closes the dialog and disposes the
		// widgets.
		username = usernameText.getText();
		// Blanks the array from an earlier OK before replacing it; a caller still holding that
		// array sees it blanked.
		Arrays.fill(password, ' ');
		// getTextChars gives the password without creating a String.
		password = passwordText.getTextChars();
		// Removes the password text from the field before the dialog closes.
		passwordText.setText("");
		super.okPressed();
	}

	/**
	 * The user name proposed.
	 */
	public void setUsername(String username) {
		this.username = username;
	}

}
