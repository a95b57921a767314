/*
 * Revocation state node for OCSP checks; it sets the "icons/ocsp" icon and a localized default
 * label. createNode wraps a revocation request in an OCSPRequestStateNode with a localized label.
 */
package com.rentatix.security.app.validation.details.common;

import com.rentatix.security.app.validation.details.IStateControl;

import de.obvara.security.validation.IVSRevocationRequest;
import de.obvara.security.validation.IValidationState;
import de.obvara.tools.message.IMessageBundle;

import org.eclipse.swt.widgets.Composite;

public class OCSPStateNode extends RevocationStateNode {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	public OCSPStateNode(IValidationState state) {
		super(state);
	}

	public OCSPStateNode(String label, IValidationState state) {
		super(label, state);
	}

	@Override
	protected String basicGetIconName() {
		return "icons/ocsp"; //$NON-NLS-1$
	}

	@Override
	public IStateControl createControl(Composite parent) {
		// Overridden only to call the superclass, so the panel is whatever RevocationStateNode
		// creates.
		return super.createControl(parent);
	}

	@Override
	protected RevocationRequestStateNode createNode(
			IVSRevocationRequest revocationState) {
		String label = Msg.getString("OCSPStateNode.LabelOCSPRequest"); //$NON-NLS-1$
		return new OCSPRequestStateNode(label, revocationState);
	}

	@Override
	protected String getDefaultName() {
		return Msg.getString("OCSPStateNode.DefaultLabel"); //$NON-NLS-1$
	}

}
