package com.rentatix.claptz.common.license.swt;

import de.obvara.swt.context.DisplayProvider;
import de.obvara.tools.license.LicenseEnvironment;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.ui.Toolkit;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Shows the licenses installed in the license environment in a table (read only).
 */
public class LicenseDialog extends Dialog {

	static private final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Opens the dialog on the active shell of the display in the user interface thread and waits
	 * until it is closed.
	 */
	public static void showLicenses() {
		Toolkit.get().invokeNow(new Runnable() {
			@Override
			public void run() {
				Shell shell = DisplayProvider.get().getDisplay().getActiveShell();
				new LicenseDialog(shell).open();
			}
		});
	}

	public LicenseDialog(Shell parentShell) {
		super(parentShell);
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Msg.getString("LicenseDialog.Title")); //$NON-NLS-1$
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		LicensesControl licensesControl = new LicensesControl(composite, SWT.NONE);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		gridData.widthHint = convertWidthInCharsToPixels(140);
		gridData.heightHint = convertHeightInCharsToPixels(12);
		licensesControl.getControl().setLayoutData(gridData);
		licensesControl.setValue(LicenseEnvironment.get().getLicenses());
		return composite;
	}
}
