/*
 * Attribute-certificate node built on the certificate state node: it lays an attribute-certificate
 * icon over the state icon and uses its own bundle keys for the default name and for each state's
 * primary message.
 */
package com.rentatix.security.app.validation.details.common;

import de.obvara.security.validation.IValidationState;
import de.obvara.tools.message.IMessageBundle;

public class AttributeCertificateStateNode extends CertificateStateNode {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	public AttributeCertificateStateNode(IValidationState state) {
		super(state);
	}

	public AttributeCertificateStateNode(String name, IValidationState state) {
		super(name, state);
	}

	/**
	 * StateNode's icon getters append this after a "+", so a valid node without warnings shows
	 * "icons/ok+icons/attrcert".
	 */
	protected String basicGetIconName() {
		return "icons/attrcert";
	}

	@Override
	protected String getDefaultName() {
		return Msg.getString(
				"AttributeCertificateStateNode.DefaultLabel");
	}

	protected String getPrimaryInvalidMessage() {
		return Msg.getString(
				"AttributeCertificateStateNode.PrimaryMessageInvalid", getName());
	}

	protected String getPrimaryUndefinedMessage() {
		return Msg.getString(
				"AttributeCertificateStateNode.PrimaryMessageUndefined", getName());
	}

	protected String getPrimaryUnknownMessage() {
		return Msg.getString(
				"AttributeCertificateStateNode.PrimaryMessageUnknown", getName());
	}

	/**
	 * Valid states pick one of two keys depending on isQualified, and both pass the node name as
	 * the message argument.
	 */
	protected String getPrimaryValidMessage() {
		if (isQualified()) {
			return Msg.getString(
					"AttributeCertificateStateNode.PrimaryMessageValidQualified", getName());
		}
		return Msg.getString(
				"AttributeCertificateStateNode.PrimaryMessageValid", getName());
	}
	
}
