/*
 * Tree node for a hash tree's validation state: it supplies the hash tree icon, a localized
 * default name and four status messages that embed the node's current name. getState narrows the
 * state to IVSHashTree. Unlike the evidence record and renewal nodes, it keeps StateNode's control
 * by delegating createControl unchanged.
 */
package com.rentatix.security.method.ers.validation;

import com.rentatix.security.app.validation.details.IStateControl;
import com.rentatix.security.app.validation.details.StateNode;

import de.obvara.security.method.ers.validation.IVSHashTree;
import de.obvara.security.validation.IValidationState;
import de.obvara.tools.message.IMessageBundle;

import org.eclipse.swt.widgets.Composite;

public class HashTreeStateNode extends StateNode {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	public HashTreeStateNode(IValidationState state) {
		super(state);
	}

	public HashTreeStateNode(String label, IValidationState state) {
		super(label, state);
	}

	@Override
	protected String basicGetIconName() {
		return "icons/hashtree";
	}

	@Override
	public IStateControl createControl(Composite container) {
		// Delegates unchanged, so a hash tree is shown with the control StateNode creates by
		// default.
		return super.createControl(container);
	}

	@Override
	protected String getDefaultName() {
		return Msg.getString("HashTreeStateNode.DefaultLabel");
	}

	@Override
	protected String getPrimaryInvalidMessage() {
		return Msg.getString("HashTreeStateNode.PrimaryMessageInvalid", this.getName());
	}

	@Override
	protected String getPrimaryUndefinedMessage() {
		return Msg.getString("HashTreeStateNode.PrimaryMessageUndefined", this.getName());
	}

	@Override
	protected String getPrimaryUnknownMessage() {
		return Msg.getString("HashTreeStateNode.PrimaryMessageUnknown", this.getName());
	}

	@Override
	protected String getPrimaryValidMessage() {
		return Msg.getString("HashTreeStateNode.PrimaryMessageValid", this.getName());
	}

	@Override
	public IVSHashTree getState() {
		// Throws ClassCastException if the node was constructed with a state other than
		// IVSHashTree.
		return (IVSHashTree) super.getState();
	}
}
