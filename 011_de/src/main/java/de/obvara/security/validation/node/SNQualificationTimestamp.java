/*
 * Qualification node for a timestamp that overrides the four outcome texts with fixed bundle
 * strings. These texts do not include the node name, while the icon, default label and state type
 * come from SNQualification.
 */
package de.obvara.security.validation.node;

import de.obvara.security.validation.IValidationState;
import de.obvara.tools.message.IMessageBundle;

public class SNQualificationTimestamp extends SNQualification {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	public SNQualificationTimestamp(IValidationState state) {
		super(state);
	}

	public SNQualificationTimestamp(String name, IValidationState state) {
		super(name, state);
	}

	@Override
	protected String getPrimaryInvalidMessage() {
		return Msg.getString("SNQualificationTimestamp.PrimaryMessageInvalid");
	}

	@Override
	protected String getPrimaryUndefinedMessage() {
		return Msg.getString("SNQualificationTimestamp.PrimaryMessageUndefined");
	}

	@Override
	protected String getPrimaryUnknownMessage() {
		return Msg.getString("SNQualificationTimestamp.PrimaryMessageUnknown");
	}

	@Override
	protected String getPrimaryValidMessage() {
		return Msg.getString("SNQualificationTimestamp.PrimaryMessageValid");
	}

}
