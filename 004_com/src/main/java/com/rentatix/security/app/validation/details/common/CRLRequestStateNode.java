/*
 * Tree node for a CRL request state: it supplies the CRL-specific detail control, a default name
 * from the message bundle and a CRL icon overlay.
 */
package com.rentatix.security.app.validation.details.common;

import com.rentatix.security.app.validation.details.IStateControl;

import de.obvara.security.validation.IVSCRLRequest;
import de.obvara.security.validation.IValidationState;
import de.obvara.tools.message.IMessageBundle;

import org.eclipse.swt.widgets.Composite;

/**
 * Provide a state node to handle {@link IVSCRLRequest}
 * 
 *
 */
public class CRLRequestStateNode extends RevocationRequestStateNode {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	public CRLRequestStateNode(IValidationState state) {
		super(state);
	}

	public CRLRequestStateNode(String name, IValidationState state) {
		super(name, state);
	}

	/**
	 * 
	 * @see com.rentatix.security.app.validation.details.StateNode#createControl(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	public IStateControl createControl(Composite composite) {
		// Replaces the default control, and the control it returns casts this node's state to
		// IVSCRLRequest.
		return new CRLRequestStateControl(composite, this);
	}

	@Override
	protected String getDefaultName() {
		return Msg.getString("CRLRequestStateNode.DefaultLabel");
	}
	
	protected IVSCRLRequest myState() {
		return (IVSCRLRequest) getState();
	}
	
	protected String basicGetIconName() {
		// StateNode's icon getters append this after a "+", as in "icons/invalid+icons/crl".
		return "icons/crl";
	}

}
