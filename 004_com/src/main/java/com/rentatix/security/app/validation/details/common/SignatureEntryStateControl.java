/*
 * Builds the view for a signature entry node. The overview area holds a SignatureEntryComposite
 * built from the node. A details tab with a SignatureEntryDetailsControl is added only when the
 * node's validation target yields a signature entry. getSignature() casts the state's validation
 * target to VTSignatureEntry. getEntryState() casts the state to IVSSignatureEntry. Nodes passed
 * here must therefore carry those types.
 */
package com.rentatix.security.app.validation.details.common;

import com.rentatix.security.app.validation.details.CommonStateControl;
import com.rentatix.security.app.validation.details.StateNode;

import de.obvara.security.signature.ISignatureEntry;
import de.obvara.security.standard.validation.VTSignatureEntry;
import de.obvara.security.validation.IVSSignatureEntry;
import de.obvara.tools.message.IMessageBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

public class SignatureEntryStateControl extends CommonStateControl {
	final static private IMessageBundle Msg = PACKAGE.Messages;

	public SignatureEntryStateControl(Composite parent, StateNode node) {
		super(parent, node);
	}

	@Override
	protected void createCustomTabs() {
		// With no signature entry, no details tab is created and only the common tabs remain.
		if (getSignature() != null) {
			createTabDetails();
		}
	}

	protected void createTabDetails() {

		Composite details = createTabComposite(Msg.getString(
				"SignatureEntryStateControl.LabelDetails", new Object[0])); //$NON-NLS-1$
		SignatureEntryDetailsControl doughnutEntryDetailsControl = new SignatureEntryDetailsControl(
				details, getSignature());
		// The details control fills the tab and grows in both directions.
		doughnutEntryDetailsControl.setLayoutData(new GridData(SWT.FILL,
				SWT.FILL, true, true));
	}

	@Override
	protected void customizeOverview(Composite overview) {
		SignatureEntryComposite signatureEntryComp = new SignatureEntryComposite(
				overview, (SignatureEntryStateNode) getNode(), false);

		signatureEntryComp.setLayoutData(new GridData(SWT.FILL, SWT.NONE,
				true, false));
	}

	protected IVSSignatureEntry getEntryState() {
		return (IVSSignatureEntry) getNode().getState();
	}

	/**
	 * 
	 * @return the signature entry of the node's validation target
	 */
	protected ISignatureEntry getSignature() {
		// The target has to be cast to reach getSignatureEntry().
		return ((VTSignatureEntry) this.getNode().getState()
				.getValidationTarget()).getSignatureEntry();
	}

}
