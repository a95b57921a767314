/*
 * Tree node for a qualification state that supplies the qualification icon and a localized default
 * name, and uses DefaultQualificationStateControl as its detail view.
 */
package com.rentatix.security.app.validation.details.common;

import com.rentatix.security.app.validation.details.IStateControl;
import com.rentatix.security.app.validation.details.StateNode;

import de.obvara.security.validation.IVSQualification;
import de.obvara.security.validation.IValidationState;
import de.obvara.tools.message.IMessageBundle;

import org.eclipse.swt.widgets.Composite;

public class DefaultQualificationStateNode extends StateNode {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	public DefaultQualificationStateNode(IValidationState state) {
		super(state);
	}

	public DefaultQualificationStateNode(String name, IValidationState state) {
		super(name, state);
	}

	@Override
	protected String basicGetIconName() {
		return "icons/qualification"; //$NON-NLS-1$
	}

	@Override
	public IStateControl createControl(Composite parent) {
		return new DefaultQualificationStateControl(parent, this);
	}

	@Override
	protected String getDefaultName() {
		return Msg.getString("DefaultQualificationStateNode.DefaultLabel"); //$NON-NLS-1$
	}

	protected IVSQualification myState() {
		// The cast assumes the state given to the constructor implements IVSQualification, and a
		// wrong type fails only when this method is called.
		return (IVSQualification) getState();
	}
}
