/*
 * Tree node for a CRL revocation state, built on the revocation-node behaviour of its superclass.
 * It supplies a CRL icon, a localized default name and CRL-specific request child nodes, and hands
 * control creation straight to the superclass.
 */
package com.rentatix.security.app.validation.details.common;

import com.rentatix.security.app.validation.details.IStateControl;

import de.obvara.security.validation.IVSCRL;
import de.obvara.security.validation.IVSRevocationRequest;
import de.obvara.security.validation.IValidationState;
import de.obvara.tools.message.IMessageBundle;

import org.eclipse.swt.widgets.Composite;

public class CRLStateNode extends RevocationStateNode {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	public CRLStateNode(IValidationState state) {
		super(state);
	}

	public CRLStateNode(String id, IValidationState state) {
		super(id, state);
	}

	protected String basicGetIconName() {
		return "icons/crl";
	}

	public IStateControl createControl(Composite parent) {
		return super.createControl(parent);
	}

	/**
	 * Every request node built here gets the same localized "CRL request" label as its id,
	 * whatever the request holds.
	 */
	protected RevocationRequestStateNode createNode(IVSRevocationRequest request) {
		String id = Msg.getString("CRLStateNode.LabelCRLRequest");
		return new CRLRequestStateNode(id, request);
	}

	protected String getDefaultName() {
		return Msg.getString("CRLStateNode.DefaultLabel");
	}

	/**
	 * The cast is unchecked, so the node must be constructed with an IVSCRL state or any caller of
	 * this method gets a ClassCastException.
	 */
	protected IVSCRL myState() {
		return (IVSCRL) getState();
	}

}
