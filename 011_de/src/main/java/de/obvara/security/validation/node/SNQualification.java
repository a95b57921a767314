/*
 * Abstract base for qualification nodes that sets the shared qualification icon and default label
 * and narrows getState, so subclasses only need to override texts.
 */
package de.obvara.security.validation.node;

import de.obvara.security.validation.IVSQualification;
import de.obvara.security.validation.IValidationState;
import de.obvara.tools.message.IMessageBundle;

public abstract class SNQualification extends CommonStateNode {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	public SNQualification(IValidationState state) {
		super(state);
	}

	public SNQualification(String name, IValidationState state) {
		super(name, state);
	}

	@Override
	protected String basicGetIconName() {
		return "qualification";
	}

	@Override
	protected String getDefaultName() {
		return Msg.getString("SNQualification.DefaultLabel");
	}

	/**
	 * The state must implement IVSQualification; any other state type makes this cast throw
	 * ClassCastException.
	 */
	@Override
	public IVSQualification getState() {
		return (IVSQualification) super.getState();
	}

}
