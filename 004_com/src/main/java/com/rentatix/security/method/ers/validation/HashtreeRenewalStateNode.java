/*
 * Renewal node for hash tree renewals: it inherits the icon and status messages from
 * RenewalStateNode, but creates a HashtreeRenewalStateControl and uses its own default label.
 * getState narrows the state to IVSHashtreeRenewal, so the node must be built with that state.
 */
package com.rentatix.security.method.ers.validation;

import com.rentatix.security.app.validation.details.IStateControl;
import com.rentatix.security.method.ers.validation.ui.HashtreeRenewalStateControl;

import de.obvara.security.method.ers.validation.IVSHashtreeRenewal;
import de.obvara.security.validation.IValidationState;
import de.obvara.tools.message.IMessageBundle;

import org.eclipse.swt.widgets.Composite;

public class HashtreeRenewalStateNode extends RenewalStateNode {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	public HashtreeRenewalStateNode(IValidationState state) {
		super(state);
	}

	public HashtreeRenewalStateNode(String prefix, IValidationState state) {
		super(prefix, state);
	}

	@Override
	public IStateControl createControl(Composite parent) {
		return new HashtreeRenewalStateControl(parent, this);
	}

	@Override
	protected String getDefaultName() {
		// Replaces the generic renewal label, while the status messages still come from the
		// RenewalStateNode message keys.
		return Msg.getString("HashtreeRenewalStateNode.DefaultLabel");
	}

	@Override
	public IVSHashtreeRenewal getState() {
		return (IVSHashtreeRenewal) super.getState();
	}
}
