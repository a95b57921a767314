/*
 * Presents a digest validation state as a node, with a localized primary message for each outcome
 * that inserts the node name. For the unknown outcome it prefers the text of the most recent
 * error, or else the most recent warning, and only then falls back to a generic bundle text. The
 * valid text changes when the digest state reports a change level of one or more.
 */
package de.obvara.security.validation.node;

import de.obvara.security.validation.IVSDigest;
import de.obvara.security.validation.IValidationMessage;
import de.obvara.security.validation.IValidationState;
import de.obvara.tools.message.IMessageBundle;

import java.util.List;

public class SNDigest extends CommonStateNode {
	
	private static final IMessageBundle Msg = PACKAGE.Messages;

	public SNDigest(IValidationState state) {
		super(state);
	}

	public SNDigest(String name, IValidationState state) {
		super(name, state);
	}

	@Override
	protected String basicGetIconName() {
		return "digest";
	}

	@Override
	protected String getDefaultName() {
		return Msg.getString("SNDigest.DefaultLabel");
	}
	
	/**
	 * Errors take priority over warnings, and null is returned when neither list has an entry, so
	 * the caller can fall back to the bundle text.
	 */
	protected String getLastErrorOrWarning() {
		String message = getLastMessage(getAllErrors());
		if (message == null) {
			message = getLastMessage(getAllWarnings());
		}
		return message;
	}

	/**
	 * The last entry counts as the most recent. A null or empty list yields null, and any entry
	 * that is not an IValidationMessage makes the cast throw.
	 */
	protected String getLastMessage(@SuppressWarnings("rawtypes") List messages) {
		if (messages == null || messages.isEmpty()) {
			return null;
		}
		IValidationMessage message = (IValidationMessage)messages.get(messages.size() - 1);
		return message.getText();
	}
	
	@Override
	protected String getPrimaryInvalidMessage() {
		return Msg.getString("SNDigest.PrimaryMessageInvalid", getName());
	}

	@Override
	protected String getPrimaryUndefinedMessage() {
		return Msg.getString("SNDigest.PrimaryMessageUndefined", getName());
	}

	@Override
	protected String getPrimaryUnknownMessage() {
		String message = getLastErrorOrWarning();
		if (message == null) {
			message = Msg.getString("SNDigest.PrimaryMessageUnknown", getName());
		}
		return message;
	}

	@Override
	protected String getPrimaryValidMessage() {
		if (hasPermittedChanges()) {
			return Msg.getString("SNDigest.PrimaryMessageValidWarnChanges", getName());
		} else {
			return Msg.getString("SNDigest.PrimaryMessageValid", getName());
		}
	}

	@Override
	public IVSDigest getState() {
		return (IVSDigest) super.getState();
	}

	/**
	 * Any change level of 1 or above counts. For example, level 2 selects the ValidWarnChanges
	 * text and level 0 selects the plain valid text.
	 */
	protected boolean hasPermittedChanges() {
		return getState().getChangeLevel() >= 1;
	}

}
