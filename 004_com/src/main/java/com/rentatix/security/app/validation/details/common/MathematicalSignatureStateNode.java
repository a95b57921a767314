/*
 * Tree node for an IVSMathematicalSignature state; it sets the "icons/mathsig" icon, a localized
 * default label and localized primary messages. It creates a MathematicalSignatureStateControl as
 * its detail panel. The four primary messages are looked up by key with the node's name as
 * argument.
 */
package com.rentatix.security.app.validation.details.common;

import com.rentatix.security.app.validation.details.IStateControl;
import com.rentatix.security.app.validation.details.StateNode;

import de.obvara.security.validation.IVSMathematicalSignature;
import de.obvara.tools.message.IMessageBundle;

import org.eclipse.swt.widgets.Composite;

public class MathematicalSignatureStateNode extends StateNode {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Only this constructor exists, so every instance is built from an IVSMathematicalSignature;
	 * this is what the casts in myState and in the control's getSignatureState rely on.
	 */
	public MathematicalSignatureStateNode(String label,
			IVSMathematicalSignature signature) {
		super(label, signature);
	}

	@Override
	protected String basicGetIconName() {
		return "icons/mathsig"; //$NON-NLS-1$
	}

	/**
	 * Passes this node to the control, which reads the signature state back through
	 * getNode().getState().
	 */
	@Override
	public IStateControl createControl(Composite parent) {
		return new MathematicalSignatureStateControl(parent, this);
	}

	@Override
	protected String getDefaultName() {
		return Msg.getString("MathematicalSignatureStateNode.DefaultLabel"); //$NON-NLS-1$
	}

	@Override
	protected String getPrimaryInvalidMessage() {
		return Msg.getString(
				"MathematicalSignatureStateNode.PrimaryMessageInvalid", getName()); //$NON-NLS-1$
	}

	@Override
	protected String getPrimaryUndefinedMessage() {
		return Msg.getString(
				"MathematicalSignatureStateNode.PrimaryMessageUndefined", getName()); //$NON-NLS-1$
	}

	@Override
	protected String getPrimaryUnknownMessage() {
		return Msg.getString(
				"MathematicalSignatureStateNode.PrimaryMessageUnknown", getName()); //$NON-NLS-1$
	}

	@Override
	protected String getPrimaryValidMessage() {
		return Msg.getString(
				"MathematicalSignatureStateNode.PrimaryMessageValid", getName());
	}

	/**
	 * Narrows the generic state to the signature type it was constructed with.
	 */
	protected IVSMathematicalSignature myState() {
		return (IVSMathematicalSignature) getState();
	}

}
