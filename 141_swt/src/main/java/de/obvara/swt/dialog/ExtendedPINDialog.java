package de.obvara.swt.dialog;

import de.obvara.tools.message.IMessage;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * A PIN dialog with a caller supplied title and message, and a check box to show the PIN while
 * typing.
 */
public class ExtendedPINDialog extends PasswordDialog {

	private IMessage message;

	private IMessage title;

	public ExtendedPINDialog(Shell parent) {
		super(parent);
	}

	@Override
	protected void createExtraControls(Composite composite) {
		final Button show = new Button(composite, SWT.CHECK);
		show.setText(PACKAGE.Messages.getString("ExtendedPINDialog.ShowPIN"));
		// Spans both columns of the grid below the PIN field.
		show.setLayoutData(new GridData(SWT.LEFT, SWT.NONE, false, false, 2, 1));
		show.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				getPasswordText().setEchoChar(show.getSelection() ? '\0' : '\u25CF');
			}
		});
	}

	@Override
	protected String getLabel() {
		return PACKAGE.Messages.getString("ExtendedPINDialog.PIN");
	}

	@Override
	protected String getMessage() {
		// Null makes the base dialog leave out the message label.
		return message == null ? null : message.getString();
	}

	@Override
	protected String getTitle() {
		// Falls back to the default title when no title is set or its text is null.
		return title == null || title.getString() == null ? super.getTitle() : title
				.getString();
	}

	public void setMessage(IMessage message) {
		this.message = message;
	}

	public void setTitle(IMessage title) {
		this.title = title;
	}

}
