/*
 * Node for the mathematical part of a signature validation. It has only a named constructor, so
 * each instance is given an explicit name, and each outcome maps to a bundle text that inserts
 * that name.
 */
package de.obvara.security.validation.node;

import de.obvara.security.validation.IVSMathematicalSignature;
import de.obvara.tools.message.IMessageBundle;

public class SNMathematicalSignature extends CommonStateNode {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Takes the typed IVSMathematicalSignature state so that the cast in getState matches what was
	 * passed in; SNSignature builds these nodes with a bundle label.
	 */
	public SNMathematicalSignature(String name, IVSMathematicalSignature state) {
		super(name, state);
	}

	@Override
	protected String basicGetIconName() {
		return "mathsig";
	}

	@Override
	protected String getDefaultName() {
		return Msg.getString("SNMathematicalSignature.DefaultLabel");
	}

	@Override
	protected String getPrimaryInvalidMessage() {
		return Msg.getString("SNMathematicalSignature.PrimaryMessageInvalid", getName());
	}

	@Override
	protected String getPrimaryUndefinedMessage() {
		return Msg.getString("SNMathematicalSignature.PrimaryMessageUndefined", getName());
	}

	@Override
	protected String getPrimaryUnknownMessage() {
		return Msg.getString("SNMathematicalSignature.PrimaryMessageUnknown", getName());
	}

	@Override
	protected String getPrimaryValidMessage() {
		return Msg.getString("SNMathematicalSignature.PrimaryMessageValid", getName());
	}

	@Override
	public IVSMathematicalSignature getState() {
		return (IVSMathematicalSignature) super.getState();
	}

}
