/*
 * Renewal node for timestamp renewals: it reuses RenewalStateNode's icon and status messages, but
 * creates a TimestampRenewalStateControl and uses its own default label. getState narrows the
 * state to IVSTimestampRenewal, so building the node with any other state makes that call throw
 * ClassCastException.
 */
package com.rentatix.security.method.ers.validation;

import com.rentatix.security.app.validation.details.IStateControl;
import com.rentatix.security.method.ers.validation.ui.TimestampRenewalStateControl;

import de.obvara.security.method.ers.validation.IVSTimestampRenewal;
import de.obvara.security.validation.IValidationState;
import de.obvara.tools.message.IMessageBundle;

import org.eclipse.swt.widgets.Composite;

public class TimestampRenewalStateNode extends RenewalStateNode {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	public TimestampRenewalStateNode(IValidationState state) {
		super(state);
	}

	public TimestampRenewalStateNode(String prefix, IValidationState state) {
		// The prefix reaches StateNode through the label constructor of RenewalStateNode.
		super(prefix, state);
	}

	@Override
	public IStateControl createControl(Composite parent) {
		return new TimestampRenewalStateControl(parent, this);
	}

	@Override
	protected String getDefaultName() {
		return Msg.getString("TimestampRenewalStateNode.DefaultLabel");
	}

	@Override
	public IVSTimestampRenewal getState() {
		return (IVSTimestampRenewal) super.getState();
	}
}
