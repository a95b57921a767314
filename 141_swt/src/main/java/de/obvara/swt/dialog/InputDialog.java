package de.obvara.swt.dialog;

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
 * A dialog asking for one line of text (hidden for a password): a title, a message, a label and
 * the input field. The value entered is kept after the dialog closed ({@link #getValue()}).
 */
public class InputDialog extends Dialog {

	private final String label;

	private final String message;

	private final boolean password;

	private Text text;

	private final String title;

	/**
	 * Holds the initial value until OK; a cancelled dialog leaves it unchanged.
	 */
	private String value;

	public InputDialog(Shell parent, String title, String message, String label,
			String value, boolean password) {
		super(parent);
		this.title = title;
		this.message = message;
		this.label = label;
		this.value = value;
		this.password = password;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		// Without a title the shell keeps its default text.
		if (title != null) {
			shell.setText(title);
		}
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		Composite composite = new Composite(area, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		if (message != null && message.length() > 0) {
			Label messageLabel = new Label(composite, SWT.WRAP);
			messageLabel.setText(message);
			GridData data = new GridData(SWT.FILL, SWT.NONE, true, false, 2, 1);
			// Bounds the wrapped message, so a long message wraps instead of widening the dialog.
			data.widthHint = 350;
			messageLabel.setLayoutData(data);
		}
		Label fieldLabel = new Label(composite, SWT.NONE);
		fieldLabel.setText(label == null ? "" : label);
		// 0 adds no style bit, so the field is masked only for a password.
		text = new Text(composite, SWT.BORDER | SWT.SINGLE | (password ? SWT.PASSWORD : 0));
		text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		text.setText(value == null ? "" : value);
		// Selects the proposed value so that typing replaces it.
		text.selectAll();
		return area;
	}

	/**
	 * @return the input field, <code>null</code> before the dialog area is created
	 */
	public Text getText() {
		return text;
	}

	/**
	 * @return the value entered (the initial value until the dialog is closed with OK)
	 */
	public String getValue() {
		return value;
	}

	public boolean isPassword() {
		return password;
	}

	@Override
	protected void okPressed() {
		// Read before super.okPressed, which closes the dialog and disposes the field.
		value = text.getText();
		super.okPressed();
	}

}
