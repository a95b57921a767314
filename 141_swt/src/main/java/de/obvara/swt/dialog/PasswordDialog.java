package de.obvara.swt.dialog;

import de.obvara.tools.crypto.Secret;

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
 * A dialog asking for a password. The password is kept hidden as a {@link Secret}; the input
 * field is cleared when the dialog closes.
 */
public class PasswordDialog extends Dialog {

	/**
	 * Null until the dialog is closed with OK.
	 */
	private Secret password;

	private Text text;

	public PasswordDialog(Shell parent) {
		super(parent);
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		// Uses getTitle here so a subclass override, and any subclass setting made before open,
		// decides the title.
		shell.setText(getTitle());
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		Composite composite = new Composite(area, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		String message = getMessage();
		if (message != null && message.length() > 0) {
			Label messageLabel = new Label(composite, SWT.WRAP);
			messageLabel.setText(message);
			GridData data = new GridData(SWT.FILL, SWT.NONE, true, false, 2, 1);
			// Bounds the wrapped message, so a long message wraps instead of widening the dialog.
			data.widthHint = 300;
			messageLabel.setLayoutData(data);
		}
		new Label(composite, SWT.NONE).setText(getLabel());
		text = new Text(composite, SWT.BORDER | SWT.SINGLE | SWT.PASSWORD);
		text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// Called after the password field, so extra controls land in the same two column grid
		// below it.
		createExtraControls(composite);
		return area;
	}

	/**
	 * Add further controls below the password field (two column grid).
	 */
	protected void createExtraControls(Composite composite) {
		// none here
	}

	protected String getLabel() {
		return PACKAGE.Messages.getString("PasswordDialog.Password");
	}

	protected String getMessage() {
		return PACKAGE.Messages.getString("PasswordDialog.Message");
	}

	/**
	 * @return the password entered, <code>null</code> if the dialog was cancelled
	 */
	public Secret getPassword() {
		return password;
	}

	protected Text getPasswordText() {
		return text;
	}

	protected String getTitle() {
		return PACKAGE.Messages.getString("PasswordDialog.Title");
	}

	@Override
	protected void okPressed() {
		// getTextChars gives the password without creating a String.
		char[] chars = text.getTextChars();
		password = Secret.hide(chars);
		// Blanked right after Secret.hide; if hide kept this array instead of copying it, the
		// secret would be blanked as well.
		java.util.Arrays.fill(chars, ' ');
		// Removes the password from the field before the dialog closes.
		text.setText("");
		super.okPressed();
	}

}
