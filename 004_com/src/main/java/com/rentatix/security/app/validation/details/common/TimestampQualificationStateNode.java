/*
 * Adapts the default qualification node to timestamps by supplying timestamp-specific primary
 * messages for the invalid, undefined, unknown and valid outcomes, each read from this package's
 * message bundle without arguments. All other behaviour is inherited from
 * DefaultQualificationStateNode.
 */
package com.rentatix.security.app.validation.details.common;

import de.obvara.security.validation.IValidationState;
import de.obvara.tools.message.IMessageBundle;

public class TimestampQualificationStateNode extends
		DefaultQualificationStateNode {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	public TimestampQualificationStateNode(IValidationState state) {
		super(state);
	}

	/**
	 * TimestampStateNode uses this form and passes a localized caption as the name.
	 */
	public TimestampQualificationStateNode(String name, IValidationState state) {
		super(name, state);
	}

	@Override
	protected String getPrimaryInvalidMessage() {
		return Msg
				.getString("TimestampQualificationStateNode.PrimaryMessageInvalid"); //$NON-NLS-1$
	}

	@Override
	protected String getPrimaryUndefinedMessage() {
		return Msg
				.getString("TimestampQualificationStateNode.PrimaryMessageUndefined"); //$NON-NLS-1$
	}

	@Override
	protected String getPrimaryUnknownMessage() {
		return Msg
				.getString("TimestampQualificationStateNode.PrimaryMessageUnknown"); //$NON-NLS-1$
	}

	@Override
	protected String getPrimaryValidMessage() {
		return Msg
				.getString("TimestampQualificationStateNode.PrimaryMessageValid"); //$NON-NLS-1$
	}

}
