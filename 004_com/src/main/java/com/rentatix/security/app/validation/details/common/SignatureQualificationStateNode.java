/*
 * Qualification node whose four primary messages come from fixed bundle keys with no arguments,
 * unlike the entry node's messages, which insert its name. Everything else is inherited from
 * DefaultQualificationStateNode.
 */
package com.rentatix.security.app.validation.details.common;

import de.obvara.security.validation.IValidationState;
import de.obvara.tools.message.IMessageBundle;

public class SignatureQualificationStateNode extends DefaultQualificationStateNode {
	final static private IMessageBundle Msg = PACKAGE.Messages;
	
	public SignatureQualificationStateNode(IValidationState state) {
		super(state);
	}

	public SignatureQualificationStateNode(String label, IValidationState state) {
		super(label, state);
	}
	
	@Override
	protected String getPrimaryInvalidMessage() {
		return Msg.getString("SignatureQualificationStateNode.PrimaryMessageInvalid", //$NON-NLS-1$
				new Object[0]);
	}

	@Override
	protected String getPrimaryUndefinedMessage() {
		return Msg.getString("SignatureQualificationStateNode.PrimaryMessageUndefined", //$NON-NLS-1$
				new Object[]{});
	}

	@Override
	protected String getPrimaryUnknownMessage() {
		return Msg.getString("SignatureQualificationStateNode.PrimaryMessageUnknown", //$NON-NLS-1$
				new Object[0]);
	}

	@Override
	protected String getPrimaryValidMessage() {
		return Msg.getString("SignatureQualificationStateNode.PrimaryMessageValid", //$NON-NLS-1$
				new Object[0]);
	}

}
