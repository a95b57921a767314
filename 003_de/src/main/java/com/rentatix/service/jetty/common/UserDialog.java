/*
 * A JFace dialog that edits the name and password of a User. The caller hands in the user with
 * setUser before the dialog opens. createDialogArea builds a two-column form and fills it through
 * updateView. Pressing OK copies the fields back into that same User through updateModel, so
 * getUser returns the edited instance.
 */
package com.rentatix.service.jetty.common;

import de.obvara.service.jetty.common.User;
import de.obvara.swt.viewer.common.TextViewer;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.SWTTools;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class UserDialog extends Dialog {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private TextViewer cName;
	private TextViewer cPassword;

	/**
	 * Edited in place and never replaced by the dialog; it must be set before the dialog area is
	 * built, since updateView and updateModel dereference it.
	 */
	private User user;

	public UserDialog(IShellProvider parentShell) {
		super(parentShell);
	}

	public UserDialog(Shell parentShell) {
		super(parentShell);
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(Msg.getString("UserDialog.title")); //$NON-NLS-1$
		// Keeps both labelled rows and the buttons visible when the user shrinks this resizable
		// window.
		shell.setMinimumSize(400, 200);
		SWTTools.configureShell(shell);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite content = new Composite(parent, SWT.NONE);
		content.setLayout(new GridLayout(2, false));
		content.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		{
			Label label = new Label(content, SWT.NONE);
			label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false,
					false));
			label.setText(Msg.getString("UserDialog.name.label")); //$NON-NLS-1$
			cName = new TextViewer(content, SWT.BORDER);
			cName.getControl().setLayoutData(
					new GridData(SWT.FILL, SWT.CENTER, true, false));
		}
		{
			Label label = new Label(content, SWT.NONE);
			label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false,
					false));
			label.setText(Msg.getString("UserDialog.password.label")); //$NON-NLS-1$
			cPassword = new TextViewer(content, SWT.PASSWORD | SWT.BORDER);
			cPassword.getControl().setLayoutData(
					new GridData(SWT.FILL, SWT.CENTER, true, false));
		}
		// The text viewers exist by this point, so the user's current values can be shown.
		updateView();
		return content;
	}

	public User getUser() {
		return user;
	}

	@Override
	protected boolean isResizable() {
		return true;
	}

	@Override
	protected void okPressed() {
		// Runs before super.okPressed closes the dialog and disposes its widgets, so the field
		// values are read while they still exist.
		updateModel();
		super.okPressed();
	}

	public void setUser(User user) {
		this.user = user;
	}

	protected void updateModel() {
		getUser().setName(cName.stringValue());
		getUser().setPassword(cPassword.stringValue());
	}

	protected void updateView() {
		// Returns without doing anything when there is no live shell, so the method is a no-op
		// until the dialog area exists.
		if (getShell() == null || getShell().isDisposed()) {
			return;
		}
		cName.setValue(getUser().getName());
		cPassword.setValue(getUser().getPassword());
	}

}
