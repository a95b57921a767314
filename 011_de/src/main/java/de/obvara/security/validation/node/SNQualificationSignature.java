/*
 * Qualification node for a signature that overrides the four outcome texts with fixed bundle
 * strings. Unlike most nodes here, these texts do not include the node name, while the icon,
 * default label and state type come from SNQualification.
 */
package de.obvara.security.validation.node;

import de.obvara.security.validation.IValidationState;
import de.obvara.tools.message.IMessageBundle;

public class SNQualificationSignature extends SNQualification {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	public SNQualificationSignature(IValidationState state) {
		super(state);
	}

	public SNQualificationSignature(String name, IValidationState state) {
		super(name, state);
	}

	@Override
	protected String getPrimaryInvalidMessage() {
		return Msg.getString("SNQualificationSignature.PrimaryMessageInvalid");
	}

	@Override
	protected String getPrimaryUndefinedMessage() {
		return Msg.getString("SNQualificationSignature.PrimaryMessageUndefined");
	}

	@Override
	protected String getPrimaryUnknownMessage() {
		return Msg.getString("SNQualificationSignature.PrimaryMessageUnknown");
	}

	@Override
	protected String getPrimaryValidMessage() {
		return Msg.getString("SNQualificationSignature.PrimaryMessageValid");
	}

}
