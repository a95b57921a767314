/*
 * Abstract base for renewal nodes, holding what the hash tree and timestamp renewal nodes share:
 * the renewal icon, a generic default name and four status messages keyed under RenewalStateNode
 * that embed the node's name. Subclasses supply their own control and a more specific default
 * name, and narrow getState further.
 */
package com.rentatix.security.method.ers.validation;

import com.rentatix.security.app.validation.details.StateNode;

import de.obvara.security.method.ers.validation.IVSRenewal;
import de.obvara.security.validation.IValidationState;
import de.obvara.tools.message.IMessageBundle;

public abstract class RenewalStateNode extends StateNode {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	protected RenewalStateNode(IValidationState state) {
		super(state);
	}

	protected RenewalStateNode(String prefix, IValidationState state) {
		super(prefix, state);
	}

	@Override
	protected String basicGetIconName() {
		return "icons/renewal";
	}

	@Override
	protected String getDefaultName() {
		// Fallback label; both subclasses in this package override it with their own message keys.
		return Msg.getString("RenewalStateNode.DefaultLabel");
	}

	@Override
	protected String getPrimaryInvalidMessage() {
		return Msg.getString("RenewalStateNode.PrimaryMessageInvalid", getName());
	}

	@Override
	protected String getPrimaryUndefinedMessage() {
		return Msg.getString("RenewalStateNode.PrimaryMessageUndefined", getName());
	}

	@Override
	protected String getPrimaryUnknownMessage() {
		return Msg.getString("RenewalStateNode.PrimaryMessageUnknown", getName());
	}

	@Override
	protected String getPrimaryValidMessage() {
		return Msg.getString("RenewalStateNode.PrimaryMessageValid", getName());
	}

	@Override
	public IVSRenewal getState() {
		// Requires an IVSRenewal state; subclasses cast this result again to their specific
		// renewal type.
		return (IVSRenewal) super.getState();
	}
}
