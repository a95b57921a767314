/*
 * Certificate node for a key certificate, with a key icon and its own localized default label and
 * primary messages, each of which inserts the node name.
 */
package de.obvara.security.validation.node;

import de.obvara.security.validation.IValidationState;
import de.obvara.tools.message.IMessageBundle;

public class SNKeyCertificate extends SNCertificate {
	
	private static final IMessageBundle Msg = PACKAGE.Messages;

	public SNKeyCertificate(IValidationState state) {
		super(state);
	}

	public SNKeyCertificate(String name, IValidationState state) {
		super(name, state);
	}

	@Override
	protected String basicGetIconName() {
		return "key";
	}

	@Override
	protected String getDefaultName() {
		return Msg.getString("SNKeyCertificate.DefaultLabel");
	}

	@Override
	protected String getPrimaryInvalidMessage() {
		return Msg.getString("SNKeyCertificate.PrimaryMessageInvalid", getName());
	}

	@Override
	protected String getPrimaryUndefinedMessage() {
		return Msg.getString("SNKeyCertificate.PrimaryMessageUndefined", getName());
	}

	@Override
	protected String getPrimaryUnknownMessage() {
		return Msg.getString("SNKeyCertificate.PrimaryMessageUnknown", getName());
	}

	@Override
	protected String getPrimaryValidMessage() {
		// isQualified comes from SNCertificate. When it is true the valid text switches to the
		// qualified variant; otherwise the plain valid text is used.
		if (isQualified()) {
			return Msg.getString("SNKeyCertificate.PrimaryMessageValidQualified", getName());
		} else {
			return Msg.getString("SNKeyCertificate.PrimaryMessageValid", getName());
		}
	}

}
