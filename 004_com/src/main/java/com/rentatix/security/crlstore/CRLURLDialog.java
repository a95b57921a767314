/*
 * Input dialog that enables its OK button only while the entered text can be turned into access
 * information by RemoteAccessTools. The check runs after the dialog area is built, after the
 * buttons are created and on every text change.
 */
package com.rentatix.security.crlstore;

import de.obvara.security.crl.remote.RemoteAccessTools;
import de.obvara.swt.dialog.InputDialog;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class CRLURLDialog extends InputDialog {

	public CRLURLDialog(Shell parent, String dialogMsg, String title,
			String hint, String value, boolean password) {
		super(parent, dialogMsg, title, hint, value, password);
	}

	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);
		// The buttons may not exist yet when createDialogArea calls updateButtons, so the check is
		// repeated here once they do.
		updateButtons();
	}

	protected Control createDialogArea(Composite parent) {
		Control result = super.createDialogArea(parent);
		getText().addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				updateButtons();
			}
		});
		updateButtons();
		return result;
	}

	protected void updateButtons() {
		// the OK button
		Button button = getButton(0);
		if (button != null) {
			// Re-validated on each keystroke through the listener added in createDialogArea.
			button.setEnabled(validateURL());
		}
	}

	protected boolean validateURL() {
		// Returns false before the text field exists, which keeps OK disabled.
		if (getText() == null) {
			return false;
		}
		Object accessInfo = RemoteAccessTools
				.createAccessInfo(getText().getText());
		return accessInfo != null;
	}
}
