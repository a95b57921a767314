/*
 * Details control for a PDF signature entry. After the parent's tabs it adds a Document tab that
 * shows the node's permission and change summaries, followed by the list of change messages. Each
 * summary row pairs an icon with wrapping text in a two-column grid. The node and signature
 * getters narrow the parent's results to the PDF types.
 */
package com.rentatix.security.method.pdf.validation;

import com.rentatix.security.app.validation.details.MessagesControl;
import com.rentatix.security.app.validation.details.StateNode;
import com.rentatix.security.app.validation.details.common.SignatureEntryStateControl;

import de.obvara.security.method.pdf.signature.PDFSignatureEntry;
import de.obvara.tools.enumeration.common.EnumIconSize;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.SWTTools;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class PDFSignatureEntryStateControl extends SignatureEntryStateControl {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	public PDFSignatureEntryStateControl(Composite parent, StateNode node) {
		super(parent, node);
	}

	/**
	 * Does nothing when the node has no digest state, because getChangeMessages then returns null.
	 * An empty list still builds the heading and an empty message list.
	 */
	protected void createChangeControl(Composite res) {
		List messages = getNode().getChangeMessages();
		if (messages == null) {
			return;
		}

		Composite group = new Composite(res, SWT.NONE);
		GridLayout grl = new GridLayout();
		SWTTools.configureLayout(grl, false);
		group.setLayout(grl);
		group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		Label l = new Label(group, SWT.NONE);
		l.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
		l.setText(Msg.getString("PDFSignatureEntryStateControl.LabelDocumentChanges"));

		MessagesControl messagesControl = new MessagesControl(group, false);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		messagesControl.setLayoutData(gd);
		messagesControl.setMessages(messages);
	}

	/**
	 * Parent tabs are created first, so the Document tab is appended after them.
	 */
	@Override
	protected void createCustomTabs() {
		super.createCustomTabs();
		createTabDocument();
	}

	/**
	 * The grid has two columns, icon then text, so each createInfo call fills one row. A row is
	 * added only for non-null text, and the permissions row is left out when permissions are
	 * undefined, because getPermissionsText then returns null.
	 */
	protected void createDocumentInfo(Composite res) {
		Composite group = new Composite(res, SWT.NONE);
		GridLayout grl = new GridLayout(2, false);
		SWTTools.configureLayout(grl, false);
		group.setLayout(grl);
		group.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
		String text = getNode().getPermissionsText();
		if (text != null) {
			createInfo(group, text, "icons/info");
		}
		text = getNode().getChangeText();
		if (text != null) {
			createInfo(group, text, getNode().getChangeIcon());
		}
	}

	protected void createInfo(Composite res, String text, String icon) {
		Label l = new Label(res, SWT.NONE);
		// The icon path is resolved relative to the node's class and its class loader, at small
		// size.
		l.setImage(SWTTools.getImage(icon, getNode().getClass(),
				getNode().getClass().getClassLoader(), EnumIconSize.SMALL, res.getDisplay(), true));
		l.setLayoutData(new GridData(SWT.NONE, SWT.TOP, false, false));

		Label t = new Label(res, SWT.NONE | SWT.WRAP);
		t.setText(text);
		t.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
	}

	/**
	 * Document info is created before the change list, so the summaries sit above the detailed
	 * messages.
	 */
	protected void createTabDocument() {
		Composite res = createTabComposite(Msg.getString("PDFSignatureEntryStateControl.LabelDocument"));
		createDocumentInfo(res);
		createChangeControl(res);
	}

	@Override
	public PDFSignatureEntryStateNode getNode() {
		return (PDFSignatureEntryStateNode) super.getNode();
	}

	@Override
	protected PDFSignatureEntry getSignature() {
		return (PDFSignatureEntry) super.getSignature();
	}

}
