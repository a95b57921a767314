/*
 * Tree node for a qualification certificate state: it labels itself with a localized default name,
 * uses the qualification icon and builds a QCStateControl as its detail control.
 */
package com.rentatix.security.app.validation.details.common;

import com.rentatix.security.app.validation.details.IStateControl;
import com.rentatix.security.app.validation.details.StateNode;

import de.obvara.security.validation.IVSQualificationCertificate;
import de.obvara.security.validation.IValidationState;
import de.obvara.tools.message.IMessageBundle;

import org.eclipse.swt.widgets.Composite;

public class QCStateNode extends StateNode {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	public QCStateNode(IValidationState state) {
		super(state);
	}

	public QCStateNode(String name, IValidationState state) {
		super(name, state);
	}

	@Override
	protected String basicGetIconName() {
		return "icons/qualification";
	}

	@Override
	public IStateControl createControl(Composite parent) {
		// QCStateControl casts its node back to QCStateNode, so that control works only with nodes
		// of this class.
		return new QCStateControl(parent, this);
	}

	@Override
	protected String getDefaultName() {
		return Msg.getString("QCStateNode.DefaultLabel"); //$NON-NLS-1$
	}

	/**
	 * Casts the state; valid only when constructed with an IVSQualificationCertificate.
	 */
	protected IVSQualificationCertificate myState() {
		// Throws ClassCastException for any other state type.
		return (IVSQualificationCertificate) getState();
	}
}
