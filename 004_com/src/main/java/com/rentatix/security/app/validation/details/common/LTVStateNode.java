/*
 * StateNode for a long-term validation state that only sets the "icons/ltv" icon and a localized
 * default label; everything else is inherited.
 */
package com.rentatix.security.app.validation.details.common;

import com.rentatix.security.app.validation.details.StateNode;

import de.obvara.security.validation.IValidationState;
import de.obvara.tools.message.IMessageBundle;

public class LTVStateNode extends StateNode {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	public LTVStateNode(IValidationState state) {
		super(state);
	}

	public LTVStateNode(String label, IValidationState state) {
		super(label, state);
	}

	@Override
	protected String basicGetIconName() {
		return "icons/ltv"; //$NON-NLS-1$
	}

	@Override
	protected String getDefaultName() {
		return Msg.getString("LTVStateNode.DefaultLabel"); //$NON-NLS-1$
	}

}
