/*
 * Dialog that tells the user about a document's state and offers a checkbox for saving documents
 * automatically. The message is the read-only text unless the document reports unsaved changes.
 * The checkbox state is copied into autoSaveDocument only when OK is pressed, so callers read
 * isAutoSaveDocument after open returns. If the dialog is closed any other way, the flag keeps its
 * initial false.
 */
package com.rentatix.security.app.common.ui;

import de.obvara.document.model.IDocument;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.SWTTools;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class DocumentChangedMessageDialog extends Dialog {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private IDocument document;
	private Button btn;
	private boolean autoSaveDocument;
	
	public DocumentChangedMessageDialog(Shell parentShell, IDocument document) {
		super(parentShell);
		this.document = document;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Msg.getString("DocumentChangedMessageDialog.Title"));
		SWTTools.configureShell(newShell);
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Only an OK button exists; closing the window by other means skips okPressed.
		createButton(parent, OK, IDialogConstants.OK_LABEL, true);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		Label lbl = new Label(container, SWT.NONE);
		String key = "DocumentChangedMessageDialog.DocReadonly";
		// The default key is swapped for the changed message only when the document reports
		// unsaved changes.
		if(document.isChanged()){
			key = "DocumentChangedMessageDialog.DocChanged";
		}
		lbl.setText(Msg.getString(key));

		// Kept in a field because okPressed reads its selection later.
		btn = new Button(container, SWT.CHECK);
		btn.setText(Msg.getString("DocumentChangedMessageDialog.Button"));
		GridData gd = new GridData();
		gd.horizontalAlignment = GridData.FILL;
		gd.grabExcessHorizontalSpace = true;
		btn.setLayoutData(gd);

		return container;
	}

	public boolean isAutoSaveDocument() {
		return autoSaveDocument;
	}

	@Override
	protected void okPressed() {
		// Read before super.okPressed closes the dialog, while the checkbox widget still exists.
		autoSaveDocument = btn.getSelection();
		super.okPressed();
	}

}
