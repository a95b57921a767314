/*
 * Node for a state of type IVSAdESLTV, shown with the "ltv" icon suffix and a default name from
 * the bundle. getState casts, so a state of another type fails with ClassCastException at first
 * use, not at construction.
 */
package de.obvara.security.validation.node;

import de.obvara.security.validation.IVSAdESLTV;
import de.obvara.security.validation.IValidationState;
import de.obvara.tools.message.IMessageBundle;

public class SNAdESLTV extends CommonStateNode {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	public SNAdESLTV(final IValidationState state) {
		super(state);
	}

	public SNAdESLTV(final String name, final IValidationState state) {
		super(name, state);
	}

	@Override
	protected String basicGetIconName() {
		return "ltv"; //$NON-NLS-1$
	}

	@Override
	protected String getDefaultName() {
		return Msg.getString("SNAdESLTV.DefaultLabel"); //$NON-NLS-1$
	}

	@Override
	public IVSAdESLTV getState() {
		return (IVSAdESLTV) super.getState();
	}

}
